/*
 * Stand-in for com.android.volley.AllExParams of the app's customised Volley (not in the served
 * Volley 1.2.1): the exception kinds that VolleyError.getSwitchException() reports.
 */
package com.android.volley;

public enum AllExParams {
    ILLEGALARGUMENTEXCEPTION(1),
    NULLPOINTEREXCEPTION(2),
    NOCONNECTIONERROR(3);

    private final int value;

    AllExParams(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
