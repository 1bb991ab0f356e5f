/*
 * Stand-in for com.android.volley.NetworkUnavaliableError of the app's customised Volley (not in
 * the served Volley 1.2.1): the error given without a request when the device has no network.
 */
package com.android.volley;

public class NetworkUnavaliableError extends NoConnectionError {
}
