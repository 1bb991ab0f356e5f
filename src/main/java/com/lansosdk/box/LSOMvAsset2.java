/*
 * Opens an MV made of a color video and a separate mask file. An AudioPlayer on the color file
 * supplies size, duration and frame rate, the audio track may be extracted to a file, and a
 * MaskDecoder is started over both files. readMaskFrame pulls mask frames by timestamp below
 * durationUs, and waitForMask polls until the decoder reports done. release frees the decoder and,
 * at most once, the color reader; the constructors call it before throwing.
 */
package com.lansosdk.box;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 新的MV header读取类.
 * @hide
 */
public class LSOMvAsset2 {

	protected String colorPath = null;
	private String maskPath = null;
	protected AudioPlayer colorReader=null;
	private long durationUs=0;
	private String audioPath=null;
	private long frameDurationUs=0;
	private MaskDecoder maskDecoder;
	public  int width;
	public  int height;
	private LSOObject objectHolder=new LSOObject();	
	private AtomicBoolean released = new AtomicBoolean(false);
	
	
	public LSOMvAsset2(String color, String mask) throws Exception {
		colorPath = color;
		maskPath = mask;

		colorReader = new AudioPlayer(color);
		// Fails when the color file cannot be prepared or the mask file is missing; maskDecoder is
		// still null, so release frees only the reader.
		if (colorReader.prepare() == false || FileUtils.exists(maskPath) == false) {
			release();
			throw new Exception("LSOMVAsset  file error.colorPath is :" + colorPath + " maskPath:" + maskPath);
		}
		width=colorReader.getWidth();
		height=colorReader.getHeight();
		durationUs=colorReader.getDurationUs();

		float rate=colorReader.vFrameRate;
		// 25 fps gives 40000 us; a rate of 0 yields infinity, which the cast turns into
		// Long.MAX_VALUE.
		frameDurationUs=(long) (1E6f / rate);//单位为US

		// This constructor extracts audio when the file has a track; the other one does so when
		// the caller asks.
		if(colorReader.hasAudio()){
			AudioExtractor  extractor=new AudioExtractor();
			audioPath=extractor.extract(color);
		}
		LSOLog.d("mv asset size :" + width + " x "+height+" duration:"+durationUs);
		maskDecoder=new MaskDecoder(colorPath,maskPath,width,height,durationUs);
		maskDecoder.start();//start decode.
	}

	/**
	 * @param color
	 * @param mask
	 * @param hasaudio
	 * @throws Exception
	 */
	public LSOMvAsset2(String color, String mask,boolean hasaudio) throws Exception {
		colorPath = color;
		maskPath = mask;

		colorReader = new AudioPlayer(color);
		if (colorReader.prepare() == false || FileUtils.exists(maskPath) == false) {
			release();
			throw new Exception("LSOMVAsset  file error.colorPath is :" + colorPath + " maskPath:" + maskPath);
		}
		width=colorReader.getWidth();
		height=colorReader.getHeight();
		durationUs=colorReader.getDurationUs();

		float rate=colorReader.vFrameRate;
		frameDurationUs=(long) (1E6f / rate);//单位为US

		if(hasaudio){
			AudioExtractor  extractor=new AudioExtractor();
			audioPath=extractor.extract(color);
		}
		maskDecoder=new MaskDecoder(colorPath,maskPath,width,height,durationUs);
		maskDecoder.start();//start decode.
	}

	protected final boolean hasAudio(){
		return colorReader.hasAudio();
	}
	
	protected final synchronized boolean readMaskFrame(long tsUS,byte[] array){
		// A timestamp at or past the end returns false without touching the decoder; with
		// durationUs 5000000, a request for 5000000 fails.
		if(tsUS>=durationUs){
			return false;
		}
		if(maskDecoder!=null){
			return maskDecoder.readFrame(tsUS,array);
		}else{
			return false;
		}
	}

	/**
	 * 返回这个MV中的声音路径.
	 * @return
	 */
	protected final String getAudioPath(){
		return audioPath;
	}

	protected final long getColorDurationUs(){
		return colorReader.getDurationUs();
	}

	protected final long getFrameDurationUs(){return frameDurationUs;}

	/**
	 * Busy-waits in 1 ms steps and returns at once once the decoder is released.
	 */
	protected final void waitForMask(){
		while(true){
			if(maskDecoder!=null && maskDecoder.isDone()==false){
				ScaleUtils.sleep(1);
			}else{
				break;
			}
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		release();
	}
	

	/**
	 * Synchronized with readMaskFrame, so the decoder is never released during a read.
	 */
	public synchronized void release() {
		if (maskDecoder != null) {
			maskDecoder.release();
			maskDecoder = null;
		}

		// getAndSet lets release and finalize both run while the color reader is freed only once.
		if (released.getAndSet(true) == false) {
			colorReader.release();
		}
		LSOLog.d("LSOMVAsset release...");
	}

}
