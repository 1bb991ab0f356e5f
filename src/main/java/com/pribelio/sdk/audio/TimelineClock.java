/*
 * Reports a playback position in microseconds and whether playback is running.
 */
package com.pribelio.sdk.audio;

public interface TimelineClock {
   long getCurrentTimeUs();

   boolean isPlaying();
}
