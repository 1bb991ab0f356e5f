/*
 * Stand-in for com.android.volley.ParseError of the served Volley 1.2.1 (its public API kept), with
 * getParseType() of the app's customised Volley: what kind of failure the parse met. Compiled from
 * stubs/, it replaces the AAR's class in target/classes.
 */
package com.android.volley;

import java.io.UnsupportedEncodingException;

public class ParseError extends VolleyError {

    public enum ParseType {
        UNSUPPORTENCODE,
        PARSEERROR,
        OUTOFMEMORY
    }

    public ParseError() {
    }

    public ParseError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ParseError(Throwable cause) {
        super(cause);
    }

    /** The kind of the cause, or null when the error has no cause. */
    public ParseType getParseType() {
        Throwable cause = getCause();
        if (cause == null) {
            return null;
        }
        if (cause instanceof UnsupportedEncodingException) {
            return ParseType.UNSUPPORTENCODE;
        }
        if (cause instanceof OutOfMemoryError) {
            return ParseType.OUTOFMEMORY;
        }
        return ParseType.PARSEERROR;
    }
}
