// Stand-in for the Pangle (ByteDance) ads SDK, which no registry serves. It loads no ad: every
// load answers through the listener's error path, so the app goes on without an ad.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    PRELOAD
}
