/*
 * Stand-in for com.meicam.sdk.NvsObject of the Meishe (NvStreaming) video SDK, which ships only as a
 * vendor jar with native code. Base of the engine's objects; keeps the attachments the app sets.
 */
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

public class NvsObject {
    private final Map<String, Object> attachments = new HashMap<>();

    public void setAttachment(String key, Object value) {
        if (value == null) {
            attachments.remove(key);
        } else {
            attachments.put(key, value);
        }
    }

    public Object getAttachment(String key) {
        return attachments.get(key);
    }
}
