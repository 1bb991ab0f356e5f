/*
 * Composes two channel layer groups, an overlay group and an optional bound Android view on a
 * dedicated GL thread. Each frame is drawn twice: once to a preview window surface and once to an
 * offscreen target, whose pixels are read back, split into Y and UV planes and handed to
 * notifyFrame. setup starts run() and waits up to 200 ms for it to finish EGL, shader and
 * view-layer setup; channel setters refuse input until surfaceReady is set. Setters run on caller
 * threads and queue layers under layoutLock. The frame loop adds them, re-lays out the channels
 * and clears channelAdding. Touch methods select, drag, pinch-scale and rotate the hit layer, and
 * cancel ends both loops through stopRequested.
 */
package com.lansosdk.box;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;

import media.mask.parser.MaskJsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

// 这里需要管理两个(或3个)通道的view的变化
public class LSOChannelRender extends BaseRender implements Runnable {

	/**
	 * Monitor shared by setup, run and waitForExit: run notifies it once GL setup is done and
	 * again after cleanup.
	 */
	final Object lock = new Object();
	/**
	 * Set true by run under lock after cleanup; waitForExit clears it before and after waiting, so
	 * each wait needs a fresh signal.
	 */
	volatile boolean done = false;
	private EglCore eglCore = null;
	private EglWindowSurface previewSurface;
	private Context context;
	private RenderTarget renderTarget = null;

	/**
	 * Supplies the frame time in microseconds; its duration is set to Long.MAX_VALUE so the
	 * preview never ends by time.
	 */
	private FrameClock clock ;
	
	/**
	 * Checked by both the frame loop and run; set by cancel, by a failed beginDraw, and at the end
	 * of run.
	 */
	private AtomicBoolean stopRequested = new AtomicBoolean(false); 

	/**
	 * Minimum gap between rendered frames: 40000 µs is 40 ms, about 25 frames per second.
	 */
	private long frameIntervalUs = 40000L;
	/**
	 * Clock time of the last rendered frame, used for pacing and as the presentation time.
	 */
	private long lastFrameCounter;
	private long lastFrameTime = -1;

	private SurfaceTexture surfaceTexture = null;
	/**
	 * True from the end of GL setup until cleanup in run; while false, every channel setter
	 * rejects its input.
	 */
	private AtomicBoolean surfaceReady = new AtomicBoolean(false);
	/**
	 * Set by setChannelLayoutMode on a caller thread and consumed by the frame loop, so
	 * layoutChannels runs on the GL thread.
	 */
	private AtomicBoolean layoutChangePending = new AtomicBoolean(false);
	
	/**
	 * Draw order per frame is second channel, then first channel, then overlay, so this group sits
	 * above the second and below the overlay.
	 */
	private LayerGroup firstChannelLayers;
	private LayerGroup secondChannelLayers;
	private LayerGroup overlayLayers; 
	
	/**
	 * Composition size fixes the offscreen target and the YUV output; the view size is only the
	 * preview viewport.
	 */
	private int compositionWidth,compositionHeight; 
	private int viewWidth,viewHeight;
	
	/**
	 * Offset from the finger to the layer centre at touch down, so dragging keeps the grabbed
	 * point under the finger.
	 */
	private float touchOffsetX = 0f, touchOffsetY = 0f;

    private final int channelIndex0 = 0; 
    private final int channelIndex1 = 1; 
    private final int channelIndex2 = 2; 
	   
     // 第一个通道: 绿幕也可能变化
	   private LSOFakeLayer firstChannel; 
	   /**
	    * Chooses how layoutChannels places the two channels; it starts as TOP_BOTTOM.
	    */
	   private LSOChannelMode channelMode;
	   // 第二个通道
	   private LSOFakeLayer secondChannel;   
	   /**
	    * touchedLayer receives drag, pinch and rotation; previousTouchedLayer is kept only if it
	    * was still selected.
	    */
	   private LSOFakeLayer touchedLayer ,previousTouchedLayer;
 
	   private ViewLayer viewLayer; 
	   
	   
	   // 音乐播放
	   private String musicPath;
	   /**
	    * Passed with the extracted file path to AudioPlayer when index 2 is chosen in
	    * setBackGroundMusicId.
	    */
	   private long musicDurationUs;
	   private AudioPlayer audioPlayer;
	   

	   // 多点触阵
	   private float layerBaseScaleX,layerBaseScaleY; 
	   /**
	    * pinchStartDistance is the finger spacing at the second pointer down; pinchScale is
	    * current spacing divided by it.
	    */
	   private float pinchStartDistance,pinchScale = 1.0f;
	   /**
	    * 0 means no gesture, 1 means a one-finger drag, 2 means a two-finger pinch and rotate.
	    */
	   private int touchMode = 0;
	   /**
	    * Grows by one pair of finger positions per pinch move; the last four points compare the
	    * previous pair with the newest.
	    */
	   private List<PointF> pinchPoints= new ArrayList<>();
	   /**
	    * Makes the first angle computed after a second finger lands be discarded.
	    */
	   private boolean rotationPending;
	   
	   /**
	    * While true, findLayerAt returns null; layoutChannels sets it, and only the BACK_FRONT
	    * branch clears it again.
	    */
	   private boolean layoutSuspended;
	   
	   
	   /**
	    * Passed to every CameraLayer, so it must be assigned before a camera setter is called.
	    */
	   public static Activity activity;
	   
	   /**
	    * Set when a channel layer is queued and cleared by the frame loop after layout; while set,
	    * the channel setters reject calls.
	    */
	   public AtomicBoolean channelAdding = new AtomicBoolean(false); 
	    
	    /**
	     * Keep each camera index in use by at most one channel; resetLayerFlags clears them when a
	     * camera layer is removed.
	     */
	    private boolean camera0Using =false;
	    private boolean camera1Using =false;
	    private boolean viewLayerBound;
	    
	    /**
	     * Guards the channel fields and groups between caller threads and layoutChannels on the GL
	     * thread.
	     */
	    private Object layoutLock = new Object();

	    /**
	     * Readback buffers are allocated on the first rendered frame, sized from the composition
	     * size at that moment.
	     */
	    private YuvReader yuvReader = null;
	    private byte[] nv21Buffer = null;
	    private byte[] yPlane = null;
	    private byte[] uvPlane = null;
	    private byte[] outputBytes = null;
	    
	/**
	 * Also stores the context in the static ScaleUtils.context, so the latest instance's context
	 * is the one used there.
	 */
	public LSOChannelRender(final Context ctx) {
		context = ctx;
		ScaleUtils.context = ctx;
		clock = new FrameClock(); //帧率控制器.
		clock.setDuration(Long.MAX_VALUE);
		
		firstChannelLayers= new LayerGroup();
		secondChannelLayers= new LayerGroup();
		overlayLayers=new LayerGroup(); 
		channelMode  = LSOChannelMode.TOP_BOTTOM; //一开始是上下模式 
	}
	  /**
	   * Length of a vector from the origin.
	   */
	  private static double pointLength(PointF point)
	    {
	        return Math.sqrt(point.x * point.x + point.y * point.y);
	    }

	    private static double pointDistance(PointF a, PointF b)
	    {
	        return Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y));
	    }

	    /**
	     * Distance between pointers 0 and 1, so the event must hold at least two pointers.
	     */
	    private static float pinchSpacing(MotionEvent e)
	    {
	        float x = e.getX(0) - e.getX(1);
	        float y = e.getY(0) - e.getY(1);
	        return (float)Math.sqrt(x*x+y*y);
	    }
	    
	    //根据点击坐标查找是否有点击上的Layer.
	    private LSOFakeLayer findLayerAt(float x, float y){
	    	 if(layoutSuspended){ 
	    		 return null;
	    	 }
	    	 
	    	 firstChannelLayers.clearSelection();
	    	 
	    	 if(bitmapLogoLayer!=null){
	    		 bitmapLogoLayer.setSelected(false);
	    	 }
	    	 if(isTouchHit(bitmapLogoLayer, x, y)){
	    		 return bitmapLogoLayer;
	    	 }
	    	 return firstChannelLayers.findLayerAt(x, y) ;
	     }
	    
	    /**
	     * Fits the layer's original size into the given box through ScaleUtils.
	     */
	    private static ImageSize computeScaledSize(LSOFakeLayer object, int compWidth, int compHeight) {
	    	return ScaleUtils.getScaledSize(object.getOriginalWidth(), object.getOriginalHeight(), compWidth, compHeight);
	    }
	    
	    // 设置合成的宽高, 会先等待取消线程结束.
	    public void updateCompositionSize(int w,int h)
	    {
	    	if(cancelThread != null){
	    		try {
					cancelThread.join(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	    		cancelThread = null;
	    	}
	    	
	    	
	    	compositionWidth = w;
	    	compositionHeight = h;
	    }
		
	    /**
	     * Static, so one pending cancel thread is shared across all instances.
	     */
	    static Thread cancelThread = null;
	    // 停止预览,准备释放
	    public void cancel()
		{
	    	stopRequested.set(true);
	    	cancelThread = new Thread(new CancelRunnable(this));
	    	cancelThread.start();
		}

	    // 等待渲染线程退出, 最多等待5次, 每次20毫秒.
	    void waitForExit()
	    {
	    	done = false;
	    	synchronized (lock) {
	    		int count = 0;
	    		while (!done && count < 5) {
	    			try {
	    				lock.wait(20);
	    				count++;
	    			} catch (InterruptedException e) {
	    			}
	    		}
	    	}
	    	done = false;
	    }

	    /**
	     * 
	     * 设置背景音乐
	     * @param index 0:第一个通道的音乐 1:第二个通道的音乐 2:音乐文件的音乐 其它:不要音乐
	     */
		public void setBackGroundMusicId(int index){
			
			if(firstChannel != null && firstChannel instanceof VideoLayer){
				((VideoLayer)firstChannel).setAudioCallback(null);
				((VideoLayer)firstChannel).setAudioVolume(0.0f); //将第一个通道的音乐关闭
			}
			if(secondChannel != null && secondChannel instanceof VideoLayer){
				((VideoLayer)secondChannel).setAudioCallback(null);
				((VideoLayer)secondChannel).setAudioVolume(0.0f); //将第二个通道的音乐关闭
			}
			if(audioPlayer != null){
				audioPlayer.setAudioCallback(null);
				audioPlayer.release();
				audioPlayer = null;
			}
			
			
			if(index ==0 ){
				if(firstChannel != null && firstChannel instanceof VideoLayer){
					((VideoLayer)firstChannel).setAudioVolume(1.0f);
					((VideoLayer)firstChannel).setAudioCallback(new FirstChannelAudioCallback(this));
				}
			}else if(index==1){
				if(secondChannel != null && secondChannel instanceof VideoLayer){
					((VideoLayer)secondChannel).setAudioVolume(1.0f);
					((VideoLayer)secondChannel).setAudioCallback(new SecondChannelAudioCallback(this));
				}
			}else if(index==2){
				if(musicPath != null){
					audioPlayer = new AudioPlayer(musicPath,musicDurationUs);  
					audioPlayer.setLooping(true);
					audioPlayer.setAudioCallback(new PlayerAudioCallback(this));
					audioPlayer.start(); 
				}
			}
		}

	
		/**
		 * 设置背景音乐
		 * 
		 * @param path
		 * 
		 */
		public void setAudioMusic(String path){
			
			// prepare must succeed first. Any previously extracted file is deleted before the new
			// one is extracted and its path stored.
			BoxMediaInfo audio = new AudioMediaInfo(path);
			if(!audio.prepare()){ //为了验证该音乐文件是否可用.
				return ;
			}
			AudioExtractor ae = new AudioExtractor();
			if(musicPath != null){
				FileUtils.deleteFile(musicPath);
			}
			musicPath = ae.extract(path);
			musicDurationUs = audio.getAudioDurationUs();
		}		    
		
		//把层加入到通道组中, 并设置尺寸和缩放类型.
	    private void addLayerToGroup(LayerGroup group,LSOFakeLayer layer){ 
	    	
	    	layer.setSize(compositionWidth, compositionHeight,viewWidth,viewHeight); 
	    	layer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
	    	
	    	group.addLayer(layer);
	    	channelAdding.set(true);//用来加入一个锁,防止连续快速的调用.
	    }
		
	
		/**
		 * 在主窗口上面绘制一个bitmap.
		 * 
		 * @param bmp
		 * 
		 *            bmp 需要显示的图片
		 * 
		 * @param pos
		 *            该图片显示位置
		 * 
		 * @return 返回该图片的层
		 */
		public LSOFakeLayer setBitmapLogo(final Bitmap bmp, LSOLayerPosition pos){
			
			if(bitmapLogoLayer != null){
				overlayLayers.removeLayer(bitmapLogoLayer);
				bitmapLogoLayer = null;
			}
			if(bmp!=null && !bmp.isRecycled()){
 
				try {
					bitmapLogoLayer = new ImageLayer(new BackgroundBitmap(bmp, false));
					bitmapLogoLayer.setSize(compositionWidth, compositionHeight, viewWidth, viewHeight);
					bitmapLogoLayer.setPosition(pos); 
					overlayLayers.addLayer(bitmapLogoLayer);
				} catch (Exception e) {
					
					e.printStackTrace();
				}  
			}
			return bitmapLogoLayer;
		}
		
		
		
		private ImageLayer bitmapLogoLayer ; //水印的logo
		
		private ImageLayer bitmapTextLayer;  //文字层.
		
		//删除一个层后, 释放对应的camera占用标记.
		private void resetLayerFlags(LSOFakeLayer layer){ 
			 if(layer instanceof CameraLayer){
				 CameraLayer camera = (CameraLayer) layer; 
				 if(camera.layerType==0){
					 camera0Using =false;
				 }
				 if(camera.layerType==1){
					 camera1Using =false;
				 }
			 } 
		}
		
		//在render中,删除第一个通道的Layer
		public void removeFirstChannel(){
			
			synchronized (layoutLock) { 
				firstChannelLayers.removeAllLayers();
				resetLayerFlags(firstChannel); //删除后重置camera 0或camera 1位false
				
				firstChannel = null;
			}
		} 
	 
		/**
		 * 在render中,删除第二个通道的Layer
		 * 这是第2个通道的layer.
		 */
		public void removeSecondChannel(){ 
			
			synchronized (layoutLock) {
				secondChannelLayers.removeAllLayers();
				resetLayerFlags(secondChannel);
				secondChannel = null;
			}
		}
		
	 
		/**
		 * 删除所有通道的层.
		 */
		public void removeAllChannels(){
			
			synchronized (layoutLock) {  
				this.firstChannelLayers.removeAllLayers();
				this.secondChannelLayers.removeAllLayers();
				
				camera1Using = false;
				camera0Using =false;  
				firstChannel = null;
				secondChannel = null;
			}
		}
		
		
	  
		/**
		 * Bounds are inclusive and in view coordinates; a hit also requires the layer to be
		 * visible and touch-enabled. A null layer gives false.
		 */
		private boolean isTouchHit(final LSOFakeLayer layer, float x, float y)
		{
			boolean viewSpaceTouchArea = false;
			synchronized (this) {
				if(layer!=null){
					 LSORect trect = layer.getCurrentRectInView(); 
					if (x >= trect.x && x <= (trect.x + trect.width)
							&& y >= trect.y && y <= (trect.y + trect.height))
					{
						viewSpaceTouchArea = true;
					}
					if(viewSpaceTouchArea && layer.isVisibleNow() && layer.getTouchEnable()){
						return true;
					}
				}
			}
			return false;
		}
		
		
	    
	    /**
	     * For a 720x1280 composition in TOP_BOTTOM, each channel is fitted into 720x640. The first
	     * is centred at (360, its height/2), touching the top; the second is centred at (360,
	     * 960). LEFT_RIGHT fits each into 360x1280 with centres at x 180 and 540. BACK_FRONT fills
	     * the frame with the second and fits the first into 360x640 centred at (360, 960).
	     */
	    private void layoutChannels()
	    {
	    	synchronized (layoutLock) { 
	    	
		        int mW = compositionWidth;
		        int mH = compositionHeight;
		        
		        if (firstChannel != null) firstChannel.setVisibility(true);
		        if (secondChannel != null) secondChannel.setVisibility(true);

		        // Suspends hit testing during layout; only BACK_FRONT clears it below.
		        layoutSuspended = true;

		        ImageSize sz;
		        if (channelMode == LSOChannelMode.TOP_BOTTOM) { 
		        	
		            if (firstChannel != null) {
		                sz = computeScaledSize(firstChannel, mW, mH / 2); 
		                firstChannel.setScaledValue(sz.width, sz.height); 
		                firstChannel.setPosition(mW / 2.0f, sz.height / 2.0f); 
		            }
		            if (secondChannel != null) {
		                sz = computeScaledSize(secondChannel, mW, mH / 2); 
		                secondChannel.setScaledValue(sz.width, sz.height); 
		                secondChannel.setPosition(mW / 2.0f, mH * 3.0f / 4.0f); 
		            } 
		        }
		        else if (channelMode == LSOChannelMode.LEFT_RIGHT) { 
		        	
		        	 if (firstChannel != null) {
			                sz = computeScaledSize(firstChannel, mW/2, mH); 
			                firstChannel.setScaledValue(sz.width, sz.height); 
			                firstChannel.setPosition(mW / 4.0f, mH / 2.0f); 
			            }
			            if (secondChannel != null) { 
			            	  sz = computeScaledSize(secondChannel, mW/2, mH ); 
				                secondChannel.setScaledValue(sz.width, sz.height); 
				                secondChannel.setPosition(mW*3.0f/4.0f, mH / 2.0f); 
			            } 
		        }
		        else if (channelMode == LSOChannelMode.BACK_FRONT) {  
		        	
		            if (secondChannel != null) {
		                sz = computeScaledSize(secondChannel, mW, mH); 
		                secondChannel.setScaledValue(sz.width, sz.height); 
		                secondChannel.setPosition(mW / 2.0f, mH / 2.0f); 
		            }
		            if (firstChannel != null) { 
		                sz = computeScaledSize(firstChannel, mW / 2 , mH / 2); 
		                firstChannel.setScaledValue(sz.width, sz.height); 
		                firstChannel.setPosition(mW / 2.0f, mH * 3.0f / 4.0f);
		            }
		            layoutSuspended = false;
		        }
		        else if (channelMode == LSOChannelMode.ONLY_CHANNEL1) {
		        	 if (firstChannel != null) {
			                sz = computeScaledSize(firstChannel, mW, mH); 
			                firstChannel.setScaledValue(sz.width, sz.height); 
			                firstChannel.setPosition(mW / 2.0f, mH / 2.0f); 
			            } 
		            if (secondChannel != null)  secondChannel.setVisibility(false);
		        }
		        else if (channelMode == LSOChannelMode.ONLY_CHANNEL2) {
		            if (firstChannel != null)   firstChannel.setVisibility(false);
		           
		            if (secondChannel != null) {
		                sz = computeScaledSize(secondChannel, mW, mH);  
		                secondChannel.setScaledValue(sz.width, sz.height); 
		                secondChannel.setPosition(mW / 2.0f, mH / 2.0f);
		            } 
		        }else{
		        	LSOLog.e("not support this enum");
		        }
	    	}
	    }
		   
		  
		/**
		 * Always returns true, so the view consumes every event.
		 */
		public boolean onTextureViewTouchEvent(MotionEvent event) {

			// 注意. 这里是使用的MotionEvent的 ACTION_MASK
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN: //单点触摸,只是移动位置的.
					// A single finger starts a drag and hit-tests under it.
					touchMode = 1;
					this.setTouchDown(event.getX(), event.getY());  
					break;
					
				case MotionEvent.ACTION_POINTER_DOWN: // 多点触摸时,
					
					touchMode = 2;  
					
					this.setTouchPointerDown(event);
					
					rotationPending = true;
					
					// Spacing at the moment the second finger lands is the reference for
					// pinchScale.
					pinchStartDistance = pinchSpacing(event);
					if(touchedLayer==null){  
						this.setTouchDown(event.getX(), event.getY());
					}
					
					if (touchedLayer != null) { 
						// The base size is the layer size when the pinch starts, so scaling is
						// relative to that, not cumulative per move.
						layerBaseScaleX = touchedLayer.layerWidth;
						layerBaseScaleY = touchedLayer.layerHeight;
					}else {
						LSOLog.e("MotionEvent.ACTION_POINTER_DOWN error: touch layer is null ");
					}
					break;
				case MotionEvent.ACTION_MOVE: 
					if (touchMode == 1 )
					{ 
						if (touchedLayer != null){// 移动位置 
							
							// Removing the grab offset moves the layer centre, not its grabbed
							// point, to the finger.
							final float layerTouchX = event.getX() - touchOffsetX;
							final float layerTouchY = event.getY() - touchOffsetY;
							touchedLayer.setCenterPositionInView(layerTouchX, layerTouchY);
						}
					}
					else if (touchMode == 2)
					{ 
						// For example, a start spacing of 200 and a current spacing of 300 give
						// 1.5, so a 400x300 base becomes 600x450.
						pinchScale = pinchSpacing(event) / pinchStartDistance;
						
						if (touchedLayer != null){ 
							// set scale
							touchedLayer.setScaledValue( layerBaseScaleX * pinchScale ,layerBaseScaleY * pinchScale );
						}
						// set rotation   
						if (touchedLayer != null && event.getPointerCount() > 1) { 
							pinchPoints.add(new PointF(event.getX(0), event.getY(0)));
							pinchPoints.add(new PointF(event.getX(1), event.getY(1))); 
							int sz = pinchPoints.size();
							if(sz >= 4) {
								
								PointF p1 = pinchPoints.get(sz-4);
								PointF p2 = pinchPoints.get(sz-3);
								PointF p3 = pinchPoints.get(sz-2);
								PointF p4 = pinchPoints.get(sz-1); 
								
								// 两次之间双指的位置变化太小时，忽略.
								//新的2指的距离与旧距离
								double tdLen = pointDistance(p1, p3)+pointDistance(p2, p4); 
								if(tdLen < 5.0 ){ 
									pinchPoints.remove(sz - 1);
									pinchPoints.remove(sz - 2); 
									break;
								}
								
								PointF pivot = new PointF((p3.x + p4.x) / 2, (p3.y + p4.y) / 2);
								
								//原来的2点连线,与新的连线向量. 
								PointF v1 = new PointF((p2.x - p1.x), (p2.y - p1.y));
								PointF v2 = new PointF((p4.x - p3.x), (p4.y - p3.y)); 
								
								//向量的长度. 
								double l1 = pointLength(v1);
								double l2 = pointLength(v2); 
								
								//2个向量的点乘
								double cosTheta = (v1.x * v2.x + v1.y * v2.y)/(l1 * l2); 
								// Clamps rounding above 1 so acos does not return NaN; acos gives
								// 0 to pi.
								cosTheta = (cosTheta > 1.0) ? 1.0 : cosTheta;
								double rad = Math.acos(cosTheta); //acos 0 - pi  
								
								double theta = (180 * rad / 3.14); //将弧度转换为角度.
 
								//将向量单位化; 之前使用的l1和l2,是向量的模 
								v1.x /= l1;
								v1.y /= l1;
								v2.x /= l2;
								v2.y /= l2;

								//顺时针旋转90度(纵轴向下,横轴向右)
								PointF n2 = new PointF(v2.y, -v2.x);
								double cosbeta = v1.x * n2.x + v1.y * n2. y;
								if (!(cosbeta > 0)) {
				                    theta = -theta;
				                } 
								// The first angle uses a pair from before the gesture settled, so
								// it is skipped.
								if(rotationPending) { // 旋转时第一次回传的角度丢弃掉.  
									rotationPending = false;
									break;
								}
								if (touchedLayer != null){
									touchedLayer.touchRotateAngle += theta;  
								}
							}
						}
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
					// Lifting any finger ends the gesture, so after one of two fingers lifts,
					// neither drag nor pinch continues until a new down.
					touchMode = 0; 
					if (touchedLayer != null){ 
						touchedLayer.setTouching(false);
					}
					break;
				default:
					break ;
			}
			return true;
		}
		

		
		/**
		 * Each iteration adds queued layers, applies layout changes, paces to frameIntervalUs,
		 * draws to the preview, then draws to the offscreen target and reads back YUV. It returns
		 * only when stop is requested.
		 */
		private boolean runPreviewModel() throws Exception { 
			
			this.clock.start();
			LSOLog.d(LSOChannelRender.class.getName()+" run preview model...");
			
			if (previewSurface != null) {
				previewSurface.makeCurrent();
				GlFramebuffer.setViewport(viewWidth,viewHeight); 
	            GlStateUtils.clearColor(0, 0, 0, 0); 
	            GlStateUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);
	        }

			while(!stopRequested.get()){  
				
				// With ||, if the first group reports added layers, the second group's pending
				// layers wait for the next iteration.
				if(firstChannelLayers.addPendingLayers() || secondChannelLayers.addPendingLayers() ){
					this.layoutChannels();
					channelAdding.set(false); // 关闭加入锁.
				}
				
				overlayLayers.addPendingLayers();
				
				if (layoutChangePending.get()) {
					layoutChangePending.set(false);
					layoutChannels();
				} 
				
				boolean rawFrame = false;
				// Renders on the first tick or once more than 40 ms passed: last at 1,000,000 µs
				// means the next frame comes after 1,040,000.
				if(clock != null){//如果FrameClock存在的话.
					long cn =	clock.getTimeUs();
					if (cn == 0 || cn > lastFrameCounter + frameIntervalUs)	{
						lastFrameCounter = clock.getTimeUs();
						rawFrame = true;
					}
				}
				
				
				if(!rawFrame){// if time hasn't progressed, we're done here
					// Idles for 2 ms instead of spinning until the next frame is due.
					ScaleUtils.sleepMs(2);
					continue;
				}
				
				long frameTimeUs = lastFrameCounter;
				if (lastFrameTime != frameTimeUs) {
					lastFrameTime = frameTimeUs;
				}

				// init OpenGL state for rendering
				if (!LayerShader.beginDraw(0.0f, 0.0f, 0.0f, 0.0f, 6)){
					notifyError(1204); 
					stopRequested.set(true);  
					continue;
				}

				// Groups are updated, then prepared, before either drawing pass, so both passes
				// show the same state.
				firstChannelLayers.update();
				secondChannelLayers.update();
				
				// prepare layer sources:
				firstChannelLayers.prepare();
				secondChannelLayers.prepare();
				overlayLayers.prepare();
				if (viewLayer != null&& viewLayerBound){//绘制绑定的android view
					viewLayer.prepare();
				}
				 
				//输出预览到opengles的控件里.
				 if (previewSurface != null) {
					previewSurface.makeCurrent();
					GlFramebuffer.setViewport(viewWidth, viewHeight);
					GlStateUtils.clearColor(0, 0, 0, 0);
					GlStateUtils.clear(GLES20.GL_COLOR_BUFFER_BIT); //clear

					// layer rendering
					secondChannelLayers.drawToPreview();
					firstChannelLayers.drawToPreview();
					overlayLayers.drawToPreview();
					
					if (viewLayer != null&& viewLayerBound){//绘制绑定的android view
						viewLayer.drawToPreview();
					}
					  
				}

				LayerShader.endDraw();

				//提交预览画面.
				if (previewSurface != null) { 
					// The clock is in microseconds and the presentation time in nanoseconds, hence
					// times 1000.
					previewSurface.setPresentationTime(frameTimeUs*1000);
					previewSurface.swapBuffers();
				}
				
				// Created once, at the composition size current on the first frame.
				if (renderTarget==null) {
					renderTarget = new RenderTarget(compositionWidth, compositionHeight, compositionWidth, compositionHeight);	
				}
				renderTarget.bind();
				
				// The second pass repeats the preview draw order into the offscreen target bound
				// above.
				LayerShader.beginDraw(0.0f, 0.0f, 0.0f, 0.0f, 7);

				secondChannelLayers.drawToTarget();
				firstChannelLayers.drawToTarget();
				overlayLayers.drawToTarget();
				
				if (viewLayer != null&& viewLayerBound){//绘制绑定的android view
					viewLayer.drawToTarget();
				}
				
				LayerShader.endDraw();
				
				int width = this.compositionWidth;
				int height = this.compositionHeight;
				
				if(yuvReader==null){
					// The NV21 buffer is sized from the reader's row stride, not from the width.
					yuvReader = new YuvReader(width,height);
					nv21Buffer = new byte[yuvReader.getRowStride() * height];
				}
				
				if (yuvReader.readPixels(nv21Buffer)) { 
					
					if (yPlane == null) {
						yPlane = new byte[width * height];
						uvPlane = new byte[width * height / 2];
						outputBytes = new byte[width * height * 3/2];
					}

					// 把读出的像素拆分成Y和UV两个平面
					MaskJsonParser.yuvConverter.convert(nv21Buffer, width << 2, width, height,
							yPlane, uvPlane);

					// Output is the Y plane (w*h) followed by UV (w*h/2): 720x1280 gives 921600 +
					// 460800 = 1382400 bytes.
					ScaleUtils.copyBytes(yPlane, 0, outputBytes, 0, width * height);
					ScaleUtils.copyBytes(uvPlane, 0, outputBytes, width * height, width * height / 2);
				
					//返回
					notifyFrame(new YuvFrame(width, height, outputBytes));
				}

				// Unbinding restores the default framebuffer before the next preview pass.
				renderTarget.unbind();
				
			}
			LSOLog.d(LSOChannelRender.class.getName()+" exit preview mode...");
			return true;
		}
		
	
		
		@Override
		public void run() {
			try {
				ScaleUtils.onThreadStart(getClass().getName());

				eglCore = new  EglCore(1);
				
				// Without a SurfaceTexture from setSurface, no preview is drawn and only the
				// offscreen YUV output is produced.
				if(surfaceTexture !=null){//Preview surface
					previewSurface = new EglWindowSurface(eglCore, new Surface(surfaceTexture),false);
					if(!previewSurface.isCreated() ){
						if (eglCore != null) {
							eglCore.release();
							eglCore = null;
						}
						LSOLog.e(getClass().getName() + " build window surface error." );
						// Throwing here skips the ready signal, so setup returns after its 200 ms
						// wait with surfaceReady still false.
						throw new Exception(getClass().getName() + " build window surface error." );
					}
				}
				  
				if (previewSurface != null) {
					previewSurface.makeCurrent();
					GlFramebuffer.setViewport(viewWidth, viewHeight);
					GlStateUtils.clearColor(0, 0, 0, 0);
					GlStateUtils.clear(GLES20.GL_COLOR_BUFFER_BIT); //clear
				}
 
				LayerShader.init();
				
				viewLayer = new ViewLayer(viewWidth,viewHeight);
				viewLayer.init();
				  
				// From here the channel setters accept input, and setup() is woken.
				surfaceReady.set(true); 
 
				synchronized (lock) { 
					lock.notify();
				}
				
				// runPreviewModel returns only after stop is requested, or throws, so this
				// normally runs once.
				while(!stopRequested.get()){
					runPreviewModel();
				}

				// Each resource is nulled after release so the finally block below does not
				// release it again.
				if (previewSurface != null) {
					previewSurface.release();
					previewSurface = null;
				}
				firstChannelLayers.release();
				secondChannelLayers.release();
				if (eglCore != null) {
					eglCore.release();
					eglCore = null;
				}
				if (renderTarget != null) {
					renderTarget.release();
					renderTarget = null;
				}
				if(audioPlayer !=null){
					audioPlayer.release();
					audioPlayer = null;
				}
				if (viewLayer != null) {
					viewLayer.release();
					viewLayer = null;
				}
				ResourceCache.getInstance().release();
				surfaceReady.set(false);
				stopRequested.set(true);
				ScaleUtils.onThreadEnd(getClass().getName());
				synchronized (lock) {
					// Wakes waitForExit; on the exception path done is never set, so that wait
					// times out after about 100 ms.
					done = true;
					lock.notify();
				}
				FileUtils.deleteFile(musicPath);

			} catch (Exception e) {
				// Reports an error code to the listener; cleanup still happens in finally.
				LSOLog.e(getClass().getName() + " run is error!!!", e);
				
				LayerShader.release();
				
				notifyError(1200); 
				
				ScaleUtils.sleepMs(10);
			} finally {
				
				// Runs on both paths; groups are released here even if the normal path already
				// released them.
				if (renderTarget != null) {
					renderTarget.release();
					renderTarget = null;
				}
				firstChannelLayers.release();
				secondChannelLayers.release();
			 
				if (previewSurface != null) {
					previewSurface.release();
					previewSurface = null;
				}
				if (eglCore != null) {
					eglCore.release();
					eglCore = null;
				}
				
				if(audioPlayer !=null){
					audioPlayer.release();
					audioPlayer = null;
				} 
				yuvReader = null;
				nv21Buffer = null;
				yPlane = null;
				uvPlane = null;
				outputBytes = null;
				
				FileUtils.deleteFile(musicPath);
			}
		}
		
		/**
		 * Also true before setup, since stopRequested starts false.
		 */
		public boolean isRunning(){
			return (stopRequested.get()== false );
		}

		@Override
		public void release() {
			cancel(); 
		}

		/**
		 * Must be called before setup, which is when run reads the texture and the viewport size.
		 */
		public void setSurface(SurfaceTexture surface, int width, int height) {
			surfaceTexture = surface;
			this.viewWidth = width;
			this.viewHeight = height;
		}

		public void setSelectedColor(int color) {

			synchronized (layoutLock) {
				firstChannelLayers.setSelectedColor(color);
				secondChannelLayers.setSelectedColor(color);
				if(bitmapLogoLayer != null){
					bitmapLogoLayer.setSelectedColor(color);
				} 
			}
		}

		/**
		 * Selects the layer under (x, y) and records the grab offset; setTouching(true) marks it
		 * until the gesture ends.
		 */
		public void setTouchDown(float x, float y) {
			previousTouchedLayer = touchedLayer;  
			if(previousTouchedLayer !=null && previousTouchedLayer.isSelected() == false){
				previousTouchedLayer =null;
			}
			
			touchedLayer = this.findLayerAt(x, y);  
			if (touchedLayer != null)
			{
				touchedLayer.setSelected(true);
				final LSOPoint pos = touchedLayer.getCenterPositionInView(); 
				touchOffsetX = x - pos.x;
				touchOffsetY = y - pos.y;
				touchedLayer.setTouching(true);
			}
		}

		/**
		 * e.getX() and e.getY() read pointer 0, so the hit test uses the first finger, not the one
		 * that just landed.
		 */
		public void setTouchPointerDown(MotionEvent e) {
			float x = e.getX();
			float y = e.getY();
			touchedLayer = findLayerAt(x, y);
			if (touchedLayer != null){
				touchedLayer.setSelected(true); 
				
				final LSOPoint pos = touchedLayer.getCenterPositionInView(); 
				touchOffsetX = x - pos.x;
				touchOffsetY = y - pos.y;
			}
		}

		/**
		 * Clears selection on each call, but ignores the mode when a change is still pending, when
		 * it equals the current mode, or when it is NONE.
		 */
		public void setChannelLayoutMode(LSOChannelMode mode) {  

			firstChannelLayers.clearSelection();
			secondChannelLayers.clearSelection();
			
			if (layoutChangePending.get() == false && channelMode != mode && mode != LSOChannelMode.NONE)
	        { 
	            layoutChangePending.set(true);
	            channelMode = mode; 
	        } 
		}

		/**
		 * Returns false when not ready, while a channel is being added, or for an asset that is
		 * neither bitmap nor video. The old channel is removed before the asset is checked, so a
		 * null asset just empties channel 1.
		 */
		public boolean setChannel1Asset(LSOAsset asset) {

			synchronized (layoutLock) {
				 
				if (surfaceReady.get() && !channelAdding.get())
		        {
					if (firstChannel != null){
						resetLayerFlags(firstChannel); 
						firstChannelLayers.removeLayer(firstChannel); 
			            firstChannel = null;
			        } 
		            
		            if (asset != null )
		            {
		                if (asset.isBitmap() == true){
		                	firstChannel = new ImageLayer(asset.imageSource);
		                	addLayerToGroup(firstChannelLayers,firstChannel);
		                	return true;
		                }
		                else if(asset.isVideo() == true){
		                	firstChannel = new VideoLayer(context, asset.videoInfo.source);
		                	addLayerToGroup(firstChannelLayers,firstChannel);  
		                	return true;
		                }
		            }
		        }
				LSOLog.e("setChannel1Asset error channel adding is :"+channelAdding.get() );
				return false;
			} 
		}

		public boolean setChannel2Asset(LSOAsset asset) {

			synchronized (layoutLock) {
			if (surfaceReady.get() && !channelAdding.get())
	        {
				if (secondChannel != null)
		        {
					resetLayerFlags(secondChannel); 
					secondChannelLayers.removeLayer(secondChannel);
					secondChannel= null;
		        } 
		            
		            if (asset != null )
		            {
		                if (asset.isBitmap() == true){
		                	secondChannel = new ImageLayer(asset.imageSource); 
		                	addLayerToGroup(secondChannelLayers,secondChannel);
		                	return true;
		                }
		                else if(asset.isVideo() == true){
		                	secondChannel = new VideoLayer(context, asset.videoInfo.source); 
		                	addLayerToGroup(secondChannelLayers,secondChannel); 
		                	return true;
		                }
		            } 
		        }
			LSOLog.e("setChannel2Asset error channel adding is :"+channelAdding.get() );
			return false;
			}
		}

		/**
		 * The requested camera is claimed before the old layer is dropped. For example, channel 1
		 * on camera 0 asking for 0 is rejected; asking for 1 claims 1 and frees 0. Other indexes
		 * return silently.
		 */
		public void setFirstChannelCamera(int index) {
			

			synchronized (layoutLock) { 
				if (surfaceReady.get() && !channelAdding.get())
		        {
					if(index ==0 ){
						if(camera0Using){
							LSOLog.e("setFirstChannelCamera error. camera 0 using" );
							return; 
						}else{
							camera0Using =true;
						} 
					 }else if(index ==1){ 
						 if(camera1Using){
							 LSOLog.e("setFirstChannelCamera error. camera 1 using"); 
								return; 
						 }else{
							 camera1Using  =true; 
						 } 
					 }else{
						 return;
					 }
					
					if (firstChannel != null)
			        {
						resetLayerFlags(firstChannel);
						firstChannelLayers.removeLayer(firstChannel);
						firstChannel = null;
			        }
					firstChannel = new CameraLayer(compositionWidth,compositionHeight,index, activity);
					addLayerToGroup(firstChannelLayers,firstChannel);
		        }else {
		        	LSOLog.e("setFirstChannelCamera error channel adding is :"+channelAdding.get() );
		        }
			}
		}
		 

		/**
		 * Same rules as setFirstChannelCamera, applied to the second channel and its group.
		 */
		public void setSecondChannelCamera(int index) {

			synchronized (layoutLock) {
				if (surfaceReady.get() && !channelAdding.get())
		        {  
					 if(index ==0 ){
						 if(camera0Using){
							 LSOLog.e("setSecondChannelCamera error. camera 0 using"); 
								return; 
						 }else{
							 camera0Using =true; 
						 } 
					 }else if(index ==1){ 
						 if(camera1Using){
							 LSOLog.e("setSecondChannelCamera error. camera 1 using"); 
								return; 
						 }else{
							 camera1Using  =true; 
						 } 
					 }else{
						 return ;
					 }
					
					if (secondChannel != null)
			        {
						resetLayerFlags(secondChannel);
						secondChannelLayers.removeLayer(secondChannel); 
						secondChannel = null;
			        }
					secondChannel = new CameraLayer(compositionWidth,compositionHeight,index, activity);
					addLayerToGroup(secondChannelLayers,secondChannel);					
		        }else {
		        	LSOLog.e("setSecondChannelCamera error channel adding is :"+channelAdding.get() );
		        }
			}
		}


		public void onActivityPaused(boolean removeSS) {
		}

		/**
		 * Waits at most 200 ms for run to signal readiness and then returns regardless; until
		 * surfaceReady is set, the setters keep returning false.
		 */
		public void setup() {
			 
			stopRequested.set(false);
			new  Thread(this).start();
			
			synchronized (lock) {
				try {  
					lock.wait(200);
				} catch (InterruptedException ie) { 
				}
			} 
		}

		/**
		 * Clears selection in both channel groups, leaving the logo's flag as it is.
		 */
		public void cancelSelectChannel() {
			synchronized (layoutLock) { 
					firstChannelLayers.clearSelection();
					secondChannelLayers.clearSelection();
			}
		}

		public void setChannel1Matting(boolean isMatting) {
			synchronized (layoutLock) {
				if(firstChannel != null){
					firstChannel.setGreenMattingEnable(isMatting);
				}
			}
		}

		/**
		 * Reads firstChannel without layoutLock.
		 */
		public boolean isGreenMatting() {
			if(firstChannel!=null){
				return firstChannel.isGreenMatting();
			}
			return false;
		}

		public boolean isCamera0Using() {
			return camera0Using;
		}

		public boolean isCamera1Using() {
			return camera1Using;
		}

		/**
		 * Binds only once run has created viewLayer, yet marks the view as bound whenever
		 * relLayout is non-null. The layout is resized to the preview size so the drawn view lines
		 * up.
		 */
		public void setRelativeLayout(LSOCamRelativeLayout relLayout) {
			
			if(viewLayer!=null && relLayout !=null){
				relLayout.bindViewLayer(viewLayer);
				relLayout.invalidate(); 
				
				ViewGroup.LayoutParams pl = relLayout.getLayoutParams();
				pl.height = viewHeight;
				pl.width = viewWidth; 
				relLayout.setLayoutParams(pl);
			}
			viewLayerBound = (relLayout !=null);
		}
		
		
	/**
	 * Works like setBitmapLogo, but findLayerAt never tests this layer, so it cannot be touched.
	 */
	public LSOFakeLayer setBitmapText(Bitmap bmp, LSOLayerPosition pos){
			
			if(bitmapTextLayer != null){ 
				overlayLayers.removeLayer(bitmapTextLayer);
				bitmapTextLayer = null;
			}
			
			if(bmp!=null && !bmp.isRecycled()){
	 
				try {
					bitmapTextLayer = new ImageLayer(new BackgroundBitmap(bmp, false));
					bitmapTextLayer.setSize(compositionWidth, compositionHeight, viewWidth, viewHeight);
					bitmapTextLayer.setPosition(pos); 
					overlayLayers.addLayer(bitmapTextLayer);
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
			return bitmapTextLayer;
	}
		
		/**
		 * Removes the layer from the overlay group only; the logo and text fields keep their
		 * references.
		 */
		public void removeFakeLayer(LSOFakeLayer layer){
			
			if(layer!=null){
				overlayLayers.removeLayer(layer);
			}
		}
		
}
