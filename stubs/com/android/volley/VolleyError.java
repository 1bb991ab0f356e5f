/*
 * Stand-in for com.android.volley.VolleyError of the served Volley 1.2.1 (its public API kept), with
 * getSwitchException() of the app's customised Volley: the AllExParams value of the exception
 * behind the error. Compiled from stubs/, it replaces the AAR's class in target/classes.
 */
package com.android.volley;

public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;
    private long networkTimeMs;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(String exceptionMessage) {
        super(exceptionMessage);
        networkResponse = null;
    }

    public VolleyError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    void setNetworkTimeMs(long networkTimeMs) {
        this.networkTimeMs = networkTimeMs;
    }

    public long getNetworkTimeMs() {
        return networkTimeMs;
    }

    /** The AllExParams value of this error's kind, or 0 when it is none of them. */
    public int getSwitchException() {
        if (this instanceof NoConnectionError) {
            return AllExParams.NOCONNECTIONERROR.getValue();
        }
        if (getCause() instanceof IllegalArgumentException) {
            return AllExParams.ILLEGALARGUMENTEXCEPTION.getValue();
        }
        if (getCause() instanceof NullPointerException) {
            return AllExParams.NULLPOINTEREXCEPTION.getValue();
        }
        return 0;
    }
}
