/*
 * Response holder whose nested data object carries one message string.
 */
package com.aldatro.video.model;

public class AddVipActivityResponse {

    public Data data;

    public static class Data {
        public String message;
    }
}
