/*
 * Loads an AE composition from the given JSON path and keeps its frame rate; clearFrames does
 * nothing and draw always returns texture 0 without using its inputs.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import media.ae.anim.AeComposition;

import java.util.ArrayList;

public class LSOAeAnimation extends LSOAnimationOld {

	private AeComposition composition;
	
    private BackgroundBitmap    layerRenderer=null;
    private boolean             hasFrame=false;
    private ArrayList<Bitmap> bitmapFrames = new ArrayList<Bitmap>();
    private int frameIndex = 0;
	private long startTime=-1;
	
	private int frameCount = 0;
	private int frameRate;

	
	private boolean released = false;
	
	public LSOAeAnimation(String jsonPath) throws Exception{
			super();
			// Any exception thrown while loading the file propagates out of the constructor, so no
			// instance exists without a loaded composition.
			composition=  AeComposition.fromFile(jsonPath);
			frameRate=composition.getFrameRate();
	}
	
	@Override
	protected final void clearFrames() {

	}
	
	@Override
	public int draw(int inputTexture, Layer layer, long positionUs) {
		int retTexture=0;
		return retTexture;
	}

}
