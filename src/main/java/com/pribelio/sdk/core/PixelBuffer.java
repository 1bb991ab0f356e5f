/*
 * Abstracts pixel memory with size and format, plus a lock that reports success and a matching
 * unlock.
 */
package com.pribelio.sdk.core;

public interface PixelBuffer {
   Object getBuffer();

   int getHeight();

   PixelFormat getPixelFormat();

   int getWidth();

   boolean lock();

   void unlock();
}
