/*
 * Wraps an AeCompositionRenderer to build a layered AE composition: a video first layer, an AE
 * drawable second layer, an MV video with alpha video third layer, and bitmap or logo layers.
 * Layers can be added only while the renderer is not running. prepare reads the duration and
 * rejects compositions that are too long or too large, and startAeRender starts the renderer only
 * when prepare succeeds. feedFrame maps timestamps into the composition's duration when looping,
 * and acquire/release keep a reference count so the renderer is released once.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import media.ae.anim.AeDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 基于AE的合成模块类. 
 * 可以将图片/视频根据预设好的动画进行渲染.
 *
 */
public class LSOAeCompositionAsset {

	private AeCompositionRenderer  			renderer=null;
	private AeDrawable secondLayerDrawable =null;
	private boolean secondLayerAdded = false;
	private boolean paused=false;
	private boolean ready=true;
	private boolean looping=true;
	private long     durationUs=0;
	/**
	 * Starts at 0, so without any acquire the first release frees the renderer.
	 */
	private AtomicInteger refCount = new AtomicInteger(0);
	private AtomicBoolean released = new AtomicBoolean(false); //释放是否已经完成.(已经调用过了)
	public LSOAeCompositionAsset() {
		renderer=new AeCompositionRenderer();
	}
	
	protected final void acquire() {
		refCount.incrementAndGet();
	}
	/**
	 * 释放AE图层的方法
	 */
	public void release() {
		// getAndDecrement returns the previous count: after two acquires, the first release sees 2
		// and only decrements, and the second sees 1 and frees. released prevents a second
		// renderer release.
		int count = refCount.getAndDecrement();
		if (count <= 1) {

			if( released.get() == false) {
				if( renderer !=null) {
					renderer.release();
				}
				LSOLog.d("LSOAeCompositionAsset released...");
				released.set(true);
			}
		}
	}

	/**
	 * 设置是否循环播放图片和视频
	 * 
	 * @param loop
	 */
	public void setLooping(boolean loop) {
		looping = loop;
	}
	
	// 画面宽高修改为AE本身的. 不再由外面控制.
	protected final int getCanvasWidth() {
		// Canvas size comes from the renderer; 640 is the fallback when there is no renderer.
		if(renderer !=null) {
			return renderer.getWidth();
		}else {
			return 640;
		}
	}

	protected final int getCanvasHeight() {
		if(renderer !=null) {
			return renderer.getHeight();
		}else {
			return 640;
		}
	}

	/**
	 * @param micro_second
	 * @return 不循环并且时间已经大于总时间时为true
	 */
	protected final synchronized boolean canRender(long micro_second) {
		return !looping && micro_second > durationUs;
	}

	protected final boolean isPrepared() {
		return ready;
	}

	protected final synchronized boolean feedFrame(byte[] data,long time) {
		if( renderer !=null) {
			// When looping, the time is wrapped into the duration: with durationUs 5,000,000, time
			// 12,000,000 becomes 7,000,000 and then 2,000,000. The durationUs > 0 check keeps the
			// subtraction loop finite; without looping a late frame returns false.
			if(time>durationUs) { 
				//如果时间大于总时间了.
				if (looping && durationUs > 0) {
					while (time > durationUs) {
						time -= durationUs;
					}
					return renderer.feedFrame(data,time);
				} else {
					return false;
				}
			}
			return renderer.feedFrame(data,time);
		}
		return false;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		release();
		LSOLog.d("LSOAeCompositionAsset finalize...");
	}

	public AeDrawable getDrawable() {
		return secondLayerDrawable;
	}

	/**
	 * 以下是需要用户调用的接口
	 * @return
	 */
	public boolean prepare(){
		
		if( renderer !=null && renderer.prepare() ) {
			durationUs = renderer.getDurationUs();
			// Passes the ready flag, which is false once addFirstLayer has added a video layer.
			renderer.setPrepared(ready);
			// Over 30 s is rejected; over 15 s is rejected when the canvas area exceeds 1280×720 =
			// 921,600 pixels, so 1920×1080 at 20 s fails while 1280×720 at 20 s passes.
			if (durationUs > 30*1000*1000) {
				LSOLog.e("LSOAeCompositionAsset current not support duration >30s.\u5927\u4e8e30\u79d2\u4e0d\u652f\u6301; \u6216");
				return false;
			} else if(durationUs>15*1000*1000 && (getCanvasWidth()*getCanvasHeight()) > (1280*720)) {
				LSOLog.e("LSOAeCompositionAsset \u8d44\u6e90\u8bf7\u52ff\u5927\u4e8e 720P.");
				return false;
			}
			
		}else {
			return false;
		}
		
		return true;
	}
	
    /**
     * 增加一个图片序列图层.
     * 
     * @param bitmaps_list 要增加的图片数据.
     * @return
     */
	public BitmapLayer addBitmapLayer(ArrayList<Bitmap> bitmaps_list, long bitmap_duration, boolean loop) {
		if( renderer !=null && renderer.isRunning()==false &&  bitmaps_list!=null) {
			return renderer.addBitmapLayer(bitmaps_list,bitmap_duration,loop);
		}else {
		   LSOLog.e("LSOAeCompositionAsset \u589e\u52a0\u56fe\u7247\u56fe\u5c42\u5931\u8d25...");
		    return null;
		}
	}
	
	public BitmapLayer addBitmapLayer(Bitmap bitmap) {
		
		if( renderer !=null && renderer.isRunning()==false && bitmap!=null) {
			return renderer.addBitmapLayer(bitmap);
		}else {
		   LSOLog.e("LSOAeCompositionAsset \u589e\u52a0\u56fe\u7247\u56fe\u5c42\u5931\u8d25...");
		   return null;
		}
	}
	
    /**增加Logo图层***/
	public BitmapLayer addLogoLayer(Bitmap logoBitmap, LSOLayerPosition position) {
		if( renderer !=null && renderer.isRunning()==false && logoBitmap!=null) {
			return renderer.addLogoLayer(logoBitmap,position);
		}else {
		   LSOLog.e("LSOAeCompositionAsset \u589e\u52a0\u56fe\u7247\u56fe\u5c42\u5931\u8d25...");
		   return null;
		}
	}
	
	/**
	 * 增加第一个图层.
	 * 
	 * @param path 视频等文件的路径,
	 * @return
	 * @throws IOException
	 */
	public AEVideoLayer addFirstLayer(String path) throws IOException{
		if( renderer !=null && renderer.isRunning()==false &&  FileUtils.fileExist(path)) {
			AEVideoLayer layer= renderer.addVideoLayer(path);
			if(layer!=null){
				// A video layer clears ready, which prepare later hands to the renderer.
				ready=false;
			}
			return layer;
		}else {
		   return null;
		}
	}
	
    /**增加第二个图层,AE本身设计图层.****/
	public AEJsonLayer addSecondLayer(AeDrawable  drawable) {
		// Only one second layer is allowed; secondLayerAdded is set only when the renderer returns
		// a layer, so a failed add can be retried.
		if(secondLayerAdded){
			LSOLog.e("\u5df2\u7ecf\u589e\u52a0\u7b2c\u4e8c\u5c42(AE\u56fe\u5c42). \u8bf7\u786e\u8ba4\u4f60\u7684\u589e\u52a0\u987a\u5e8f.");
		    return null;
		}
		
		if( renderer !=null && renderer.isRunning()==false  ) {
			
			AEJsonLayer layer = renderer.addJsonLayer(drawable);
			if(layer==null) {
				LSOLog.e("LSOAeCompositionAsset addSecondLayer error.");
			}
			secondLayerAdded  = (layer!=null);
			// Stored even when the renderer returned null, so getDrawable returns the last
			// drawable passed in.
			this.secondLayerDrawable = drawable;
			return layer;
		}else {
		   return null;
		}
	}

	/**
	 * 增加第三个图层 MV视频和透明视频的合成图层. 
	 * videoMvPath: MV视频路径.
	 * alphaVideoPath 透明通道的视频文件.
	 * 
	 * @return
	 */
	public AEMVLayer addThirdLayer(String videoMvPath,String alphaVideoPath) {
		if( renderer !=null && renderer.isRunning()==false  && videoMvPath!=null && alphaVideoPath!=null) {
			
			AEMVLayer  layer = renderer.addMVLayer(videoMvPath,alphaVideoPath);
			if(layer==null) {
				LSOLog.e("LSOAeCompositionAsset addThirdLayer MV Video error.");
			}
			return layer;
		}else {
		   return null;
		}
	}	
	
	public void    startAeRender() {
		// Starts the renderer only if prepare passes both the renderer check and the duration and
		// size limits.
		if( prepare() ) {
			renderer.start();
		}
	}
	
}
