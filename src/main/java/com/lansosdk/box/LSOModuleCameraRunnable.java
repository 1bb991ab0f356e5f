/*
 * Runs a camera preview on its own thread, compositing each new camera frame from an optional MV
 * or cover-bitmap background, the camera texture, an optional mask and an optional logo into an
 * EGL window surface, and while recording also into a SegmentRecorder. The surface, activity,
 * module, logo and mask settings must be set before startPreview, because run reads them once when
 * it builds the layers. startRecord, pauseRecord and stopRecord flip the recording flag and the
 * audio sources from the caller's thread. When the render loop sees recording go from on to off,
 * it mixes mic and module audio, merges them with the video and reports the file through
 * notifyCompleted.
 */
package com.lansosdk.box;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.Surface;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 合成新增录制视频功能
 * 
 *  
 */

public class LSOModuleCameraRunnable extends LSOSegCompositionCallback implements Runnable {

	/**
	 * Notified once all layers are built and again on every exit path of run, for any thread
	 * waiting on it.
	 */
	private final Object lock = new Object();
	private int width;
	private int height;
	private Surface surface = null;;

	private int surfaceWidth;
	private int surfaceHeight;
	/**
	 * Set true by startPreview before the thread starts and again by run. Set false when the loop
	 * ends or when a draw check fails.
	 */
	private AtomicBoolean running = new AtomicBoolean(false);
	/**
	 * Set by cancel and cleared by startPreview. It is checked between draw steps, so a cancel
	 * mid-frame skips the remaining layers.
	 */
	private AtomicBoolean cancelled = new AtomicBoolean(false);
	private EglCore eglCore;
	private EglWindowSurface eglSurface;
	private boolean eglReady = false;

	private Context context;
	private Activity activity;

	private CameraCapture cameraCapture;

	private boolean backCamera = true;
	/**
	 * A fully transparent texture of width x height, passed to drawTexture for every camera frame.
	 */
	private int blankTexture;
    
	private Bitmap coverBitmap = null;
	
	private AudioPlayer mvAsset = null;
	
	private BitmapLayer bitmapLayer = null;
	
	private MvLayer mvLayer = null;
	private MaskSource maskAsset = null;
	private MaskLayer maskLayer = null;

	/**
	 * Recording stops once the recorder's elapsed value exceeds this. startPreview refuses to
	 * start while it is 0, so setModule must be called first.
	 */
	private long durationUs = 0;
	private long pendingTime = 0;

	private boolean recordMic = false;
	/**
	 * 合成中的MV背景声音音量调整.
	 */
	private float exportVolume = 1.0f; 

	private Bitmap logoBitmap = null;
	private LSOLayerPosition logoPosition = LSOLayerPosition.NONE;
	/**
	 * -1 marks the coordinate as unset. In run an anchor wins, then these coordinates, then
	 * LEFT_TOP.
	 */
	private float logoX = -1;
	private float logoY = -1;

	private OnYTDrawFrameListener frameListener;

	private BitmapLayer logoLayer;

	private boolean displayMv = true;

	/**
	 * Milliseconds since recordStartTime, passed to every layer's update.
	 */
	private long frameTime = 0;
	private long recordStartTime = 0;

	private AtomicBoolean recording=new AtomicBoolean(false);
	/**
	 * True after a frame was recorded, so the first frame with recording off runs the finish step
	 * exactly once.
	 */
	private boolean wasRecording=false;
    private SegmentRecorder videoRecorder=null;
    
    private AudioRecorder audioRecorder;
    private MediaPlayer audioPlayer;
    
    private String audioPath;
	private LSOCamModule camModule;
	private String recordedVideoPath;
	
	/**
	 * 构造函数.  
	 * @param ctx 需要传入 ApplicationContext 换句话说，为activity.getApplicationContext
	 * @param w  合成的宽度
	 * @param h  合成的高度
	 */
	public LSOModuleCameraRunnable(Context ctx, int w,int h) {
		this.context = ctx;
		this.width = w;
		this.height = h;
	}
	/**
	 * While running, this waits 10 ms before setting the flag. It does not wait for the render
	 * thread to end.
	 */
	public void cancel(){
		if(running.get()){
			ScaleUtils.sleep(10);
		} 
		cancelled.set(true);
	}
	/**
	 * 切换摄像头
	 */
	public void changeCamera(){
		  if(cameraCapture!=null){
			  cameraCapture.switchCamera();
		  }
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		release();
	}
    
    /**
     * 如果手机有闪光灯, 返回是否是打开的.true表示是打开的.
     * 如果手机没有闪关灯或没有打开将返回false;
     * @return
     */
    public boolean isFlashOn(){
    	if(cameraCapture!=null && cameraCapture.isFlashOn()){
    		return true;
    	}else{
    		return false;
    	}
    }
    /**
	 * 是否是前向摄像头,返回ture表示是前向摄像头
	 * 
	 * @return
	 */
	public boolean isFrontCamera() {
		if (cameraCapture != null && cameraCapture.isFrontCamera()) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 返回是否是处于录制状态.. 
	 * 如果stopRecoder()完成了录制, 是返回false;
	 * @return
	 */
	public boolean isRecording(){
		// Before the first recording frame the recorder is still null, so this returns false just
		// after startRecord.
		if(recording.get()==true){
			if(videoRecorder!=null && videoRecorder.isFinished()==false){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
		
	}
	
	/**
	 * 返回true表示，正在预览和录制中.
	 * @return true:表示正在预览和录制中
	 */ 
	public boolean isRunning() {
		return running.get();
	}
	
	/**
	 * 暂停录制
	 */
	public void pauseRecord() {
		// The recording flag stays true, so a later startRecord takes its resume branch.
		if(recording.get()){
			if(videoRecorder!=null){
				videoRecorder.pause();
			}
			if(audioRecorder!=null){
				audioRecorder.pause();
			}
			if(mvLayer!=null){
				mvLayer.pause();
			}
			if(audioPlayer!=null){
				audioPlayer.pause();
			}
		}
	}
	@Override
	public void release() {
		// Only cancels; the camera, recorders, EGL and player are freed in run's finally block on
		// the render thread.
		cancel();
	}

	@Override
	public void run() {

		try {

			// With no surface nothing is built; the lock is still notified and the finally block
			// still runs.
			if (surface == null) {
				eglReady = false;
			} else {

				eglCore = new EglCore(1);
				eglSurface = new EglWindowSurface(eglCore, surface, false);

				eglReady = eglSurface.initialize();

				if (eglReady) {

					eglSurface.makeCurrent();
					GlFramebuffer.bind(width, height);
					GlFramebuffer.unbind();
					
					GlStateUtils.clearColor(0, 0, 0, 1);

					// Configured with the composition and surface sizes, then opened with the
					// activity and the facing chosen by setBackCamera.
					cameraCapture = new CameraCapture(this.width,this.height);
					cameraCapture.configure(this.width, this.height, surfaceWidth, surfaceHeight);
					cameraCapture.start();
					cameraCapture.open(activity, backCamera);
					
					cameraCapture.setFrameListener(frameListener);

					// An MV asset takes precedence over the cover bitmap, so at most one
					// background layer exists.
					if (mvAsset != null) {
						mvLayer = new MvLayer(context, mvAsset);
						mvLayer.configure(width, height, surfaceWidth, surfaceHeight);
						mvLayer.init();
						mvLayer.prepare();
							
					    mvLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
					} else if(this.coverBitmap!=null && !this.coverBitmap.isRecycled()){
						bitmapLayer = new BitmapLayer(this.coverBitmap);
						bitmapLayer.configure(this.width, this.height, surfaceWidth, surfaceHeight);
						bitmapLayer.init();
						bitmapLayer.prepare();
						
						bitmapLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
					} 
					
					// eraseColor(0) makes every pixel transparent; the texture is uploaded once
					// per run.
					Bitmap bmp = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
					bmp.eraseColor(0); //透明色.
					int bitTexture = TextureUtil.loadTexture(bmp, -1, true);
					blankTexture = bitTexture;
					
					// Module audio loops during the preview; its path is kept so the finish step
					// can extract it again.
					if(camModule!=null && camModule.d!=null){
						audioPlayer=new MediaPlayer();
						audioPlayer.setDataSource(camModule.d);
						audioPath=camModule.d;
						audioPlayer.prepare();
						audioPlayer.setLooping(true);
					}
					
					
					if(this.maskAsset!=null){
						maskLayer = new MaskLayer(this.maskAsset);
						maskLayer.configure(this.width, this.height, surfaceWidth, surfaceHeight);
						maskLayer.init();
					}
					
					
					if(this.logoBitmap!=null && !this.logoBitmap.isRecycled()){
						logoLayer = new BitmapLayer(this.logoBitmap);
						logoLayer.configure(this.width, this.height, surfaceWidth, surfaceHeight);
						logoLayer.init();
						logoLayer.prepare();
						
						// An explicit anchor wins; otherwise any coordinate other than -1
						// positions the logo, else it sits at LEFT_TOP.
						if(this.logoPosition!=LSOLayerPosition.NONE){
							logoLayer.setAnchor(this.logoPosition);
						}else if(logoY != -1 || logoX != -1){
							logoLayer.setPosition(logoX, logoY);
						}else{
							logoLayer.setAnchor(LSOLayerPosition.LEFT_TOP);
						}
					}
					
					// Set again, and the lock notified, only after every layer is built.
					running.set(true);
					synchronized (lock) {
						lock.notify();
					}
					
					LayerShader.setup();
					recordStartTime=ScaleUtils.nowSeconds() * 1000L;
					if(audioPlayer!=null){
						audioPlayer.start();
					}
					// Polls the camera and sleeps 1 ms when no new frame has arrived.
					while (running.get() && !cancelled.get()) {

						if (cameraCapture.hasNewFrame()) {
                           
							cameraCapture.updateFrame();

							// Set from drawTexture's result, so the mask is drawn into the
							// framebuffer only when the camera drew.
							boolean drawMask=false;
							
							if (eglSurface != null) {
								 
								eglSurface.makeCurrent();

								GlFramebuffer.bind(surfaceWidth, surfaceHeight);
								GlFramebuffer.unbind();
								
								GlStateUtils.clearColor(0, 0, 0, 1);

								if (!cancelled.get()) {
									if(bitmapLayer!=null){
									    bitmapLayer.update(frameTime);
									    bitmapLayer.draw();//渲染一层作为背景层.
									}
										
									if(mvLayer!=null){
										mvLayer.update(frameTime);
										mvLayer.draw();//渲染一层MV层
									}
								}
								
								// 画camera层
								if (!cancelled.get()) {
									cameraCapture.setFrameTime(frameTime);
									if (cameraCapture.isFrameReady()) {
										drawMask=cameraCapture.drawTexture(blankTexture);
									}
								}
								//画蒙板层.
								if(maskLayer!=null && !cancelled.get() && drawMask && displayMv){
									maskLayer.update(frameTime);
								    maskLayer.draw();
								}
								if(logoLayer!=null){
									logoLayer.update(frameTime);
									logoLayer.draw();
								}

								GlFramebuffer.bind(surfaceWidth, surfaceHeight);
								GlFramebuffer.unbind();
								GlStateUtils.clearColor(0, 0, 0, 1);

								eglSurface.makeCurrent();

								// On failure running goes false and error 1204 is reported;
								// continue then ends the loop because running is false.
								if(!LayerShader.clearChecked(0f, 0f, 0f, 0f, 8)){
									running.set(false);
									notifyError(1204);
									continue;
								}
								
								GlFramebuffer.bind(surfaceWidth, surfaceHeight);
								GlFramebuffer.unbind();
								GlStateUtils.clearColor(0, 0, 0, 1);
								
								// Second pass to the window surface, in the order background,
								// camera, mask, logo; here the mask does not depend on drawMask.
								if(mvLayer!=null){
									mvLayer.renderPreview();//渲染输出到surface;
								}
								if(bitmapLayer!=null){
									bitmapLayer.renderPreview();//渲染输出到surface;
								}
				
								//注意, 画camera层是第二步.
								if(!cancelled.get()){
									 
									if(cameraCapture.isFrameReady()){
										cameraCapture.render();
									}
									
								}
								
								if(maskLayer!=null && !cancelled.get() && displayMv){
								   maskLayer.renderPreview();
								}
								if(logoLayer!=null){
									logoLayer.renderPreview();
								}
								
								LayerShader.finishFrame();

								eglSurface.setPresentationTime(0);
								eglSurface.swapBuffers();
								
								if( recording.get() && !cancelled.get()){
									// The first recording frame creates the recorder on the shared
									// eglCore and resets recordStartTime, so frameTime restarts at
									// 0.
									if (videoRecorder == null) {
										recordStartTime = ScaleUtils.nowSeconds() * 1000L;
										videoRecorder= new SegmentRecorder(this.width,this.height);
										videoRecorder.init(eglCore);
									}
									wasRecording = true;
									// Once the recorder reports finished, nothing more is drawn
									// into it.
									if (!this.videoRecorder.isFinished()) {
										
										//Step 1
										videoRecorder.start();
										
										//Step 2
										//画背景层.
										if(mvLayer!=null){
											mvLayer.renderPreview();
										}
										if(bitmapLayer!=null){
											bitmapLayer.renderPreview();
										}
										
										// 画camera层
										if(cameraCapture.isFrameReady()){
											cameraCapture.renderRecord();
										}
							
									    
										//3. 画蒙板层
										if(maskLayer!=null && displayMv){
											maskLayer.renderRecord();
										}
										if(logoLayer!=null){
											logoLayer.renderRecord();
										}
										// When elapsed exceeds durationUs the flag drops and the
										// mic stops, while the module player keeps playing; the
										// next frame runs the finish step. The same value goes to
										// notifyProgress.
										long dur = videoRecorder.getElapsed();
										if(dur > durationUs){
											recording.set(false);
											if(audioRecorder!=null){
												audioRecorder.stop();
											}
										}
										notifyProgress(dur);
									}
								}else{
									 if(wasRecording){
										wasRecording=false;
										// After a cancel the segment is discarded and nothing is
										// reported.
										if(!cancelled.get()){
											
											recordedVideoPath= videoRecorder.getOutputPath();

											long startTimeUs=videoRecorder.startTimeUs;
											
											// Mixing starts at the recorder's start time. Mic
											// audio is added at full volume, and module audio,
											// extracted from the same start, is added at
											// exportVolume.
											AudioMixer mixer=new AudioMixer();
											mixer.setStartTime(startTimeUs);
										    
											String audioPath1=null;
											if(audioRecorder!=null){
												audioPath1=audioRecorder.getFilePath();
												
												mixer.addAudio(audioPath1,startTimeUs,0);
												
												audioRecorder=null;
											}
											String audioPath2=null;
											// After a mic recording audioPlayer is null, so module
											// audio is left out of the mix.
											if(this.audioPlayer!=null && this.audioPath!=null){
												AudioExtractor extractor=new AudioExtractor();
												audioPath2=extractor.extract(audioPath,startTimeUs);
												
												mixer.addAudio(audioPath2,startTimeUs,0).setVolume(exportVolume);
											}
											mixer.mix();   //合成录制的两个声音.
											String mixedAudioPath=mixer.getOutputPath();
											
											//开始合并录制视频和录制的声音.
											String out=FileUtils.createTempPath();
											
										    // The separate tracks are deleted before the merge
										    // because only the mixed file is needed.
										    FileUtils.deleteFile(audioPath1);
										    FileUtils.deleteFile(audioPath2);
										    
									        // If the mixed file is missing or the merge fails, the
									        // raw video path is reported instead.
									        if( FileUtils.exists(mixedAudioPath) && DrawPadAllRunnable2.mergeAudioVideo(recordedVideoPath, mixedAudioPath, out)){
									        	FileUtils.deleteFile(recordedVideoPath); //删除过程文件
									        }else{
									        	LSOLog.e("LSOSeg merge audio video error. return only video track.");
									        	out=recordedVideoPath;
									        }
									
									    notifyCompleted(out);
									    // The mixed audio is deleted only after the completion
									    // callback.
									    FileUtils.deleteFile(mixedAudioPath);
										}else{
											videoRecorder.discard();
										}
										// Cleared so the next startRecord gets a fresh recorder.
										videoRecorder = null;
									}
								}
								// Advances only when a new camera frame was handled.
								frameTime=ScaleUtils.nowSeconds() * 1000L - recordStartTime;
							}
						} else {
							ScaleUtils.sleep(1); // 1ms.
						}
					}
					
					LayerShader.teardown();
					
				} else {//eglReady=false;
					if (eglCore != null) {
						eglCore.release();
						eglCore = null;
					}
				}
			}
			synchronized (lock) {
				lock.notify();
			}
		} catch (Exception e) {
			// Any exception notifies the lock and reports error 1200; cleanup happens in finally.
			synchronized (lock) {
				lock.notify();
			}
			e.printStackTrace();
			LSOLog.e("LSOSegYTCameraRunnable run is error!!!", e);
			notifyError(1200);
		} finally {
			// Always runs, even after an exception or an early return. It frees the camera,
			// recorders, EGL and player on this thread.
			running.set(false);
			if (cameraCapture != null) {
				cameraCapture.close();
			}
			if (videoRecorder != null) {
				videoRecorder.discard();
				videoRecorder = null;
			}
			if (audioRecorder != null) {
				audioRecorder.stop();
				audioRecorder = null;
			}
			wasRecording = false;
			
			if (eglSurface != null) {
				eglSurface.release();
				eglSurface = null;
			}
			if (eglCore != null) {
				eglCore.release();
				eglCore = null;
			}
			if(audioPlayer!=null){
				audioPlayer.release();
				audioPlayer=null;
			}
			synchronized (lock) {
				lock.notify();
			}
		}
	}
	/**
	 * 调整背景音乐的音量
	 * @param vol
	 */
	public void setAudioPlayerVolume(float vol){
		// Sets both channels to the same value; it does nothing before run creates the player or
		// after a mic recording released it.
		if(audioPlayer!=null){
			audioPlayer.setVolume(vol, vol);
		}
	}
	
	
	/**
	 * 设置Activity以及摄像头方向.
	 * 
	 * @param activity
	 * @param flag
	 */
	public void setBackCamera(Activity activity, boolean flag) {
		this.activity = activity;
		backCamera = flag;
	}
	/**
	 * 设置左上角水印. 坐标以左上角为原点[0,0]的坐标系.
	 * @param bitmap 不需要除以宽,高
	 * @param x     坐标X  [0,width]
	 * @param y     坐标Y [0,heigth]
	 */
	public void setBitmapLogo(Bitmap bitmap,float x, float y) {
		logoBitmap = bitmap;
		logoX = x;
		logoY = y;
	}
	/**
	 * 设置logo图片和logo图片层的位置
	 * 
	 * @param bitmap
	 *            自定义水印图片
	 * @param pos
	 *            自定义水印位置
	 */
	public void setBitmapLogo(Bitmap bitmap,LSOLayerPosition pos) {
		logoBitmap = bitmap;
		logoPosition = pos;
	}
	

	/**
	 * 设置摄像头是否是镜像的.
	 * @param mirror
	 */
	public void setCameraMirror(boolean mirror) {
		if (cameraCapture != null)
			cameraCapture.setMirror(mirror);
	}

	/**
	 * 是否显示MV层
	 * @param display
	 */
	public void setDisplayMV(boolean display){
		displayMv=display;
	}
	   
	
	/**
	 * 设置Surface以及Surface的尺寸，这个尺寸是你TextureView或SurfaceView的尺寸.
	 * 
	 * @param w
	 *            Surface的宽度
	 * @param h
	 *            Surface的高度
	 * @param surface
	 *            待渲染的Surface
	 */
	public void setDisplaySurface(int w, int h, Surface surface) {
		surfaceWidth = w;
		surfaceHeight = h;
		this.surface = surface;
	}
	 
	/**
	 * 设置导出时背景音乐的音量; 录制过程中调用无效.
	 * @param volume 音量,[0,1.0f];,
	 */
	public void setExportModuleVolume(float volume){
		// Ignored while recording, so the mix always uses the value set before recording began.
		if(recording.get()==false){  
			exportVolume=volume;
		}
	}
	
	/**
	 * 设置需要预览的动画素材
	 * 
	 * @param asset
	 *            动画素材
	 */
	public void setModule(LSOCamModule asset) {
	
		// Needs a duration over 1000; otherwise every asset is cleared and the duration falls back
		// to 20,000,000.
		if(asset!=null && asset.getDurationUs()>1000){
			 camModule=asset;
			 coverBitmap=asset.b;  //直接赋值这些参数进来.
			 mvAsset=asset.a;
			 maskAsset=asset.c;
			 durationUs=asset.getDurationUs();
			 
			 totalDurationUs=durationUs;
		}else{
			 camModule=null;
			 coverBitmap=null;
			 mvAsset=null;
			 maskAsset=null;
			
			 durationUs=20*1000*1000;
			 totalDurationUs=durationUs;
			
		}
	}
	

	/**
	 * 设置自定义窗口的渲染监听.
	 * 回调中纹理中的长宽为合成的[width,height]
	 * @param listener
	 */
	public void setOnYTCustomFrameOutListener(OnYTDrawFrameListener listener){
		frameListener=listener;
	}
	/**
	 * 录制过程中,是否加入mic声音. 
	 * @param record true表示录制.默认是false.
	 */
	public void setRecordMic(boolean record){
		if(recording.get()==false){
			recordMic=record;
		}
	}
    /**
     * 开启预览
     */
	public void startPreview() {
		
		
		// Setting running here, before the thread starts, makes a second quick call fail this
		// check.
		if(running.get()==false && durationUs>0){
			cancelled.set(false);
			running.set(true);
			new Thread(this).start();  
		}else{
			LSOLog.e("start preview error.  running is "+running.get());
		}
	}
	
	/**
	 * 开始录制mic声音和视频
	 */
	public void startRecord(){
		
		  // When recording is already on, after pauseRecord, the recorders and players are resumed
		  // instead of restarted.
		  if(recording.get()){
			  if(videoRecorder!=null){
				  videoRecorder.resume();
			  }
			  if(audioRecorder!=null){
				  audioRecorder.resume();
			  }else{
				  if(audioPlayer!=null){
					  audioPlayer.start();
				  }
			  }
			  if(mvLayer!=null){
				  mvLayer.resume();
			  }
		  }else{
			  // A mic recording releases the module player, so its music is neither heard nor
			  // mixed. Without the mic, the player restarts from 0.
			  if(recordMic){
				  if(audioPlayer!=null){
					  audioPlayer.pause();
					  audioPlayer.release();
					  audioPlayer=null;
				  }
				  if(audioRecorder==null){
				      audioRecorder=new AudioRecorder();
				      audioRecorder.start();
				  }
			  }else{ 
				  if(audioPlayer!=null){
					audioPlayer.seekTo(0);
					audioPlayer.start();
				  }
			  }
			  if(mvLayer!=null){
				  mvLayer.start();
			  }
		  }
		  recording.set(true);
		 
	}
	
	/**
	 * 停止录制
	 */
	public void stopRecord(){
		// Only flips the flag and stops the audio; the render loop's next frame finalizes the
		// file.
		recording.set(false);
 
		if(audioPlayer!=null){
			audioPlayer.pause();
		}
		if(audioRecorder!=null){
	        audioRecorder.stop(); //会立即停止录制声音.
		}
	}
    /**
     * 关闭闪光灯
     */
	public void turnOffFlash() {
		if (cameraCapture != null) {
			cameraCapture.turnOffFlash();
		}
	} 
	
	/**
	 * 打开闪光灯.
	 */
	public void turnOnFlash() {
		if (cameraCapture != null) {
			cameraCapture.turnOnFlash();
		}
	}
}
