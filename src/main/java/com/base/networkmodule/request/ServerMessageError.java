/*
 * Wraps server-supplied text as a VolleyError whose getMessage returns that text; RequestManager
 * raises it for HTTP 406 replies carrying desc.
 */
package com.base.networkmodule.request;

import androidx.annotation.Nullable;

import com.android.volley.VolleyError;

public class ServerMessageError extends VolleyError {
    private final String message;

    public ServerMessageError(String message) {
        this.message = message;
    }

    @Nullable
    @Override
    public String getMessage() {
        return message;
    }
}
