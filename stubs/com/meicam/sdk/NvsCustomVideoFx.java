/*
 * Stand-in for com.meicam.sdk.NvsCustomVideoFx of the Meishe video SDK (vendor jar with native code):
 * the renderer interface the app's OpenGL effects implement and the frame data handed to them. The
 * stand-in renders no pixels, so it never calls a renderer.
 */
package com.meicam.sdk;

public class NvsCustomVideoFx {

    public interface Renderer {
        void onInit();

        void onCleanup();

        void onPreloadResources();

        void onRender(RenderContext renderContext);
    }

    public static class RenderContext {
        public VideoFrame inputVideoFrame;
        public VideoFrame outputVideoFrame;
        public long effectTime;
        public long effectStartTime;
        public long effectEndTime;
    }

    public static class VideoFrame {
        public int texId;
        public int width;
        public int height;
        public boolean isUpsideDownTexture;
    }
}
