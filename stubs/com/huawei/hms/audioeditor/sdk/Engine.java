// Stand-in for the Huawei Audio Editor SDK (served only by Huawei's own repository; its engines are
// native and need an API key checked online). No audio engine runs here: each job fails through its
// callback's error path, as the SDK does when its engine or key is unavailable.
package com.huawei.hms.audioeditor.sdk;

/** What the jobs share: the missing engine's error, reported from a worker thread as the SDK does. */
final class Engine {
    static final int ERROR_ENGINE_UNAVAILABLE = 1001;

    private Engine() {
    }

    static void fail(Runnable reportFailure) {
        new Thread(reportFailure, "HAEJob").start();
    }
}
