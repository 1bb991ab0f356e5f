/*
 * Holds mask frames as bitmaps plus a duration in microseconds, built either from a ready bitmap
 * list or from a mask JSON animation. The JSON constructor parses the file into an AeComposition
 * and, if width, height and frame count are all positive, starts a thread running MaskLoadTask
 * with this asset and the composition. Callers use waitForLoad to join that thread before reading
 * frames. getIndex, getSize and release share this object's lock, and release frees bitmaps only
 * once ready is true.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import media.ae.anim.AeComposition;
import media.mask.parser.MaskJsonParser;

import android.util.JsonReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * MASK处理类.
 * 
 */
public class LSOMaskAnimationAsset {

	
	/**
	 * Null means no usable frames: getIndex then returns null and getSize returns 0.
	 */
	protected List<Bitmap> frames=null;
	private long duration;
	 
	/**
	 * Set only by the JSON constructor; waitForLoad and clearLoadThread reset it to null.
	 */
	Thread loadThread=null;
	/**
	 * Gates release: bitmaps are recycled only after this is set, by the list constructor or by
	 * markReady.
	 */
	boolean ready;
	
	
	/**
	 * 构造函数的传参一, 直接从JSON构造.
	 * @param jsonPath
	 * @param durationUS
	 * @throws IOException
	 */
	public LSOMaskAnimationAsset(String jsonPath, long durationUS) throws IOException{
		
		AeComposition composition = new AeComposition(jsonPath);
	    	// The reader is closed in the finally block even when parsing or loading throws; that
	    	// IOException reaches the caller.
	    	JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(jsonPath)));
	    	try{
	    		composition.load(MaskJsonParser.INSTANCE.parse(reader));
	    	}finally{
	    		reader.close();
	    	}
	    	
	    	// If any of the three is zero, no thread starts, frames stays null and duration stays
	    	// 0.
	    	if(composition.getWidth()>0 && composition.getHeight()>0 && composition.getFrameCount()>0){
	    	
	    	    duration =durationUS;
                   if(loadThread==null){
                	   loadThread=new Thread(new MaskLoadTask(this, composition));
                	   loadThread.start();
                   }
	           
	    	}else{
	    		frames=null;
	    		LSOLog.e("LSOMaskAnimation create error.");
	    	} 
	}
	public LSOMaskAnimationAsset(List<Bitmap> bitmaps, long durationUS){
		// A non-empty list is kept by reference and marks the asset ready at once; a null or empty
		// list leaves frames null and duration 0.
		if(bitmaps!=null && bitmaps.size()>0){
		    frames=bitmaps;
		    duration =durationUS;
		    ready=true;
		}else{
    		frames=null;
    		LSOLog.e("LSOMaskAnimation create error.");
    	}  
	}
	
	/**
	 * 在白色底图上逐帧绘制, 返回所有帧; 尺寸或帧数无效时返回null.
	 */
	static ArrayList<Bitmap> loadFrames(AeComposition composition) throws IOException{
		if(composition.getWidth()>0 && composition.getHeight()>0 && composition.getFrameCount()>0){
			// Int product of the sides; for example 720x1280 gives 921600 pixels, one int each.
			int pixelCount=composition.getWidth()*composition.getHeight();
			int[] pixels=new int[pixelCount];
			for(int i=0;i<pixelCount;i++){
				// -1 sets all four bytes of a pixel to 0xFF, so the fill is opaque white in
				// ARGB_8888 whatever the byte order.
				pixels[i]=-1;
			}
			Bitmap fill=Bitmap.createBitmap(composition.getWidth(), composition.getHeight(), Bitmap.Config.ARGB_8888);
			fill.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
			composition.setImageBitmap(fill);
			
			ArrayList<Bitmap> list=new ArrayList<>();
			for(int i=0;i<composition.getFrameCount();i++){
				// Every frame gets its own bitmap, so memory is frameCount*w*h*4 bytes; 30 frames
				// at 720x1280 take about 110 MB.
				Bitmap frame=Bitmap.createBitmap(composition.getWidth(), composition.getHeight(), Bitmap.Config.ARGB_8888);
				composition.setFrame(i);
				composition.draw(new Canvas(frame));
				list.add(frame);
			}
			return list;
		}
		return null;
	}
	
	/**
	 * Sets ready on the given asset and always returns true.
	 */
	static boolean markReady(LSOMaskAnimationAsset asset){
		asset.ready=true;
		return true;
	}
	
	/**
	 * Clears the given asset's loadThread field and always returns null.
	 */
	static Thread clearLoadThread(LSOMaskAnimationAsset asset){
		asset.loadThread=null;
		return null;
	}
	
	/**
	 * 返回设置的时长, 单位微秒.
	 */
	protected final long getDuration(){
		return duration;
	}

	
	 
	/**
	 * 如果是异步的，等待加载完成
	 */
	protected final synchronized void waitForLoad(){
		// Synchronized, so a second caller waits for the first; once the field is null, later
		// calls return at once. On interruption the field is still cleared.
		if(loadThread!=null)
		{
			try {
				loadThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			loadThread=null;
		}
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		release();
	}
	
	public synchronized Bitmap getIndex(int index){
		  if(frames!=null){
			  // An index past the end returns the last frame; with 10 frames, index 25 gives frame
			  // 9. A negative index reaches frames.get and throws.
			  if(index<frames.size()){
				  return frames.get(index);
			  }else{
				 return  frames.get(frames.size()-1);
			  }
		  }
		  return null;
	}
    public synchronized int getSize(){
    	if(frames!=null){
  		  return frames.size();
  	  }else{
  		  return 0;
  	  }
    }
    
    /**
     * Synchronized with getIndex and getSize. After this, getIndex returns null and getSize returns 0.
     */
    public synchronized void release(){
    	// Until ready is set, nothing is recycled and frames is left as it is.
    	if(ready){
    		if(frames!=null){
    			for(Bitmap  bmp:frames){
    				bmp.recycle();
    			}
    			frames.clear();
    			frames=null;
    		}
    	}
    }


}
