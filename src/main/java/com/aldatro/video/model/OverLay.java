/*
 * Overlay effect fields; duration and startOffset are boxed Long, so either can be null.
 */
package com.aldatro.video.model;

public class OverLay {

        public String effectId;
        public String effectType;
        public Long duration;
        public Long startOffset;
        public Parameter parameter;

}
