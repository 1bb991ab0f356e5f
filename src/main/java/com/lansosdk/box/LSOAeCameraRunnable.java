/*
 * Runs a camera preview on its own thread through an EGL window surface, drawing each new camera
 * frame and an optional logo to the display and, while recording is on, into a segment recorder.
 * Callers set the surface, camera side, logo and module JSON, then call startPreview, which starts
 * a thread executing run. Threads share state through atomic flags: startRecord, pauseRecord and
 * stopRecord change recording, and the render loop reacts on its next frame by creating, feeding
 * or finishing the recorder, mixing any mic audio and posting the output path. cancel sets
 * stopRequested, which ends the loop and makes run release the camera and EGL objects.
 */
package com.lansosdk.box;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.JsonReader;
import android.view.Surface;

import media.ae.aex.JsonElement;
import media.ae.aex.parser.JsonParser;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicBoolean;

public class LSOAeCameraRunnable extends LSOSegCompositionCallback implements Runnable{

	private Activity activity;
	private boolean backCamera = true;
	private AtomicBoolean running = new AtomicBoolean(false);

	private Context context;
	private final Object lock = new Object(); 
	private EglCore eglCore;
	private EglWindowSurface eglSurface;
	private Surface surface = null;
	private int surfaceWidth;
	private int surfaceHeight;
	private AtomicBoolean stopRequested = new AtomicBoolean(false);
	private boolean cameraReady = false;
	
	private int textureId;
	
	private Bitmap tempBitmap = null;
	
	private AudioPlayer audioPlayer = null;
	
	private BitmapRenderer auxLayer=null; 
	private AudioSource audioTrack = null;
	
	private CameraCapture cameraController;
	private long maxDuration = 0;
	private long timeBase = 0;
	private boolean recordMic = false;

	private AudioRecorder micRecorder;
	private float moduleVolume = 1f;
	private Bitmap logoBitmap =null;
	private BitmapRenderer logoLayer;
	private LSOLayerPosition logoPosition = LSOLayerPosition.NONE;
	private float logoX=-1, logoY=-1;

	
	private int outputWidth;
	private int outputHeight;
	
	private boolean displayMv = true;
	private long frameTime = 0;
	private long startNanos = 0;
	
	private AtomicBoolean recording = new AtomicBoolean(false);
	private boolean wasRecording = false;
	private SegmentRecorder recorder= null;
	private String recordPath;
	
	public LSOAeCameraRunnable(Context context, int width, int height) {
		this.context =context;
		this.outputWidth = width;
		this.outputHeight = height;
		// Default limit is 20,000,000 µs (20 s); the same value goes to the inherited durationUs,
		// while setJsonPath later replaces only maxDuration.
		this.maxDuration = 20*1000 * 1000;
		this.durationUs = this.maxDuration;
	}
	
	/**
	 * Wakes one thread blocked on lock; run calls this after setup succeeds, after each failed
	 * setup and after teardown.
	 */
	private void wakeWaiter(){
		synchronized (lock) {
			lock.notify();
		}
	}

	/**
	 * Does not wait for the render thread to finish; it only raises stopRequested, and run
	 * releases resources once its loop sees the flag.
	 */
	public void cancel() {

		if (running.get()) {
			ScaleUtils.sleepMillis(10);
		}
		stopRequested.set(true);
	}

	/**切换摄像头;
	 */
	public void changeCamera() {
		if (cameraController != null) {
			cameraController.switchCamera();
		}
	}

	/**
	 * release only calls cancel, so finalization just asks a running loop to stop.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		release();
	}
	
	public boolean isFlashOn() {
		return cameraController != null && cameraController.isFlashOn();
	}

	public boolean isFrontCamera() {
		return cameraController != null && cameraController.isFrontCamera();
	}
	
	/**
	 * The recorder is created lazily on the render thread, so right after startRecord this stays
	 * false until the next camera frame is processed.
	 */
	public boolean isRecording() {
		return recording.get() && (recorder != null && !recorder.isPaused());
	}

	public boolean isRunning() {
		return running.get();
	}


	/**
	 * Acts only while recording; the recording flag stays set, so the loop keeps the recorder and
	 * startRecord later resumes it.
	 */
	public void pauseRecord() {
		if(recording.get()){
			if (recorder != null) {
				recorder.pause();
			}
			if (micRecorder != null) {
				micRecorder.pause();
			}
		}
	}
	
	@Override
	public void release() {
		cancel();
	}
	@Override
	public void run() {
		try {
			// Nothing can be drawn without a display surface, so running (set by startPreview) is
			// cleared to allow another startPreview call.
			if (surface == null) {
				cameraReady = false;
				running.set(false);
				wakeWaiter();
				return;
			}
			eglCore = new EglCore(1);
			eglSurface = new EglWindowSurface(eglCore, surface, false);
			// cameraReady records whether the window surface was created; if not, the EGL core is
			// released and run returns.
			cameraReady = eglSurface.isCreated();

			if (!cameraReady) {
				if (eglCore != null) {
					eglCore.release();
					eglCore = null;
				}
				running.set(false);
				wakeWaiter();
				return;
			}
			// Cleared here so a stop request from an earlier session does not end this loop at
			// once.
			stopRequested.set(false);
			eglSurface.makeCurrent();
			GlFramebuffer.setViewport(outputWidth, outputHeight);
			GlFramebuffer.clear();
			GlStateUtils.setClearColor(0f, 0f, 0f, 1f);

			// The controller renders at output size and is mapped onto the display surface size;
			// the camera opens with the activity and side given by setBackCamera.
			cameraController = new CameraCapture(outputWidth, outputHeight);
			cameraController.setDisplaySize(outputWidth, outputHeight, surfaceWidth, surfaceHeight);
			cameraController.setup();
			
			cameraController.openCamera(activity, backCamera);
			
            Bitmap bitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
		    bitmap.eraseColor(0);
			
			//创建一个空的Bitmap纹理用于输入. 
			textureId=TextureUtil.loadTexture(bitmap, -1, true);

			if (logoBitmap != null && !logoBitmap.isRecycled()) {
				logoLayer = new BitmapRenderer(logoBitmap);
				logoLayer.setDisplaySize(outputWidth, outputHeight, surfaceWidth,
						surfaceHeight);
				logoLayer.setup();
				logoLayer.show();
				// Placement priority: an explicit position enum, then coordinates if either one
				// differs from -1 (for example 0, -1 uses setPosition(0, -1)), otherwise LEFT_TOP.
				if (logoPosition != LSOLayerPosition.NONE) {
					logoLayer.setPosition(logoPosition);
				} else if (logoY != -1 || logoX != -1)
					logoLayer.setPosition(logoX,logoY);
				else {
					logoLayer.setPosition(LSOLayerPosition.LEFT_TOP);
				}
			}
			running.set(true);
			wakeWaiter();
			
			LayerShader.init();
			// Despite its name this holds microseconds: milliseconds × 1000.
			startNanos = ScaleUtils.currentTimeMillis()*1000L;
			long newTime=0;
			// Polls for camera frames; when none is ready it sleeps 1 ms instead of drawing.
			while (running.get() && !stopRequested.get()) {
			
				if (cameraController.hasNewFrame()) {// 有新的预览画面的回调要求更新.
					
                    cameraController.updateTexImage(); //这个函数会更新cameraTexture
					
					if(eglSurface!=null){
						eglSurface.makeCurrent();
						GlFramebuffer.setViewport(surfaceWidth, surfaceHeight);
						GlFramebuffer.clear();
						GlStateUtils.setClearColor(0f, 0f, 0f, 1f);
						
						stopRequested.get();
						if (!stopRequested.get()) {
							// frameTime is the elapsed µs computed at the end of the previous
							// processed frame.
							cameraController.setFrameTime(frameTime);
							if (cameraController.isPreviewReady()) {
								cameraController.drawTexture(textureId);
							}
						}
						if (logoLayer != null) {
							logoLayer.setFrameTime(frameTime);
							logoLayer.render();
						}
						GlFramebuffer.setViewport(surfaceWidth, surfaceHeight);
						GlFramebuffer.clear();
						GlStateUtils.setClearColor(0f, 0f, 0f, 1f);
						eglSurface.makeCurrent();

						// If beginDraw fails, running is cleared and error 1204 posted; continue
						// rechecks the loop condition, so the loop exits into teardown.
						if (!LayerShader.beginDraw(0,0,0,
								0,
								8)) {
								
							running.set(false);
							postSdkError(1204);
							continue;
						}
						GlFramebuffer.setViewport(surfaceWidth,surfaceHeight);
						GlFramebuffer.clear();
						GlStateUtils.setClearColor(0f, 0f, 0f,
								1f);

						if (!stopRequested.get()) {
							if (cameraController.isPreviewReady()) {
								cameraController.drawToSurface();
							}
						}
				
						if (logoLayer != null) {
							logoLayer.drawToSurface();
						}
						
						LayerShader.endDraw();
						eglSurface.setPresentationTime(0);
						eglSurface.swapBuffers();


						// The recorder is created on the first recorded frame and startNanos is
						// reset, so frameTime restarts at the start of recording; init shares this
						// thread's EGL core.
						if (recording.get() && !stopRequested.get()) {
							if (recorder == null) {
								startNanos = ScaleUtils.currentTimeMillis() * 1000;
								recorder = new SegmentRecorder(outputWidth, outputHeight);
								recorder.init(eglCore);
							}
							wasRecording=true;
							// While paused no frame is written, but wasRecording stays true so the
							// session is finalized later.
							if (!recorder.isPaused()) {
								recorder.recordFrame();//执行录制函数.
								if (cameraController.isPreviewReady()) {
									cameraController.drawToRecorder();
								}
								if (logoLayer != null) {
									logoLayer.drawToRecorder();
								}
								newTime = recorder.getCurrentTimeUs();
								//如果已经达到了最大时长
								if(newTime>maxDuration){
									 recording.set(false);
								}
								postProgress(newTime);
							}
						} else {
							// wasRecording detects the on-to-off change, so each recording session
							// is finalized once.
							if (wasRecording) {//当前没有录制,但是之前已经录制了.
								wasRecording=false;
								if (!stopRequested.get()) {
									
									// The video's duration sets the length of the mixed audio;
									// without a mic recorder no track is added to the mixer, the
									// existence check on its output decides the result, and on
									// failure the video-only path is posted.
									recordPath=recorder.stop();
									long videoDuration = recorder.durationUs;
									
									AudioMixer amix=new AudioMixer();
									amix.setDuration(videoDuration);
									String micPath=null;
									if (micRecorder!=null) {
										micPath=micRecorder.getPath();
										amix.addAudio(micPath, videoDuration, 0);
										micRecorder=null;
									}
									AudioSession.reset();
									amix.mix();
									String mergeAudioPath=amix.getOutputPath();
									String desPath=FileUtils.createVideoPath();
									FileUtils.deleteFile(micPath); //删除音频文件
									boolean mixOK=FileUtils.fileExist(mergeAudioPath);
									
									// On a successful merge the video-only file is deleted and the
									// merged desPath is posted; the mixed audio file is deleted in
									// both cases.
									if( mixOK && DrawPadAllRunnable2.mergeAudioVideo(recordPath, mergeAudioPath, desPath)){
										FileUtils.deleteFile(recordPath); //删除之前的视频文件.
										postCompleted(desPath);
									}else{
										LSOLog.e("LSOSeg merge audio video error. return only video track.");
										postCompleted(recordPath); //这里返回只有视频轨道的
									}
									FileUtils.deleteFile(mergeAudioPath); //删除音频文件 
								} else {  //如果是停止录制的,直接删除已有文件.
									// A stop request while finishing discards the recording
									// instead of posting a result.
									recorder.cancel();
								}
								recorder = null;
							}
						}
						// Updated only after a processed frame, measured from startNanos.
						frameTime=ScaleUtils.currentTimeMillis() * 1000-startNanos;
						
					}
				} else {
					ScaleUtils.sleepMillis(1);
				}
			}
			// Teardown after the loop cancels any open recorder without posting a result and
			// deletes the mic file, stopping the mic only if recording was still on.
			if (recorder != null) {
				recorder.cancel();
				recorder = null;
			}
			if (micRecorder != null) {
				if (recording.get()) {
					micRecorder.stop();
				}
				FileUtils.deleteFile(micRecorder.getPath());
				micRecorder = null;
			}
			wasRecording = false;
			recording.set(false);
			LayerShader.release();
		
			running.set(false);

			// The EGL surface is released before the core that created it.
			cameraController.release();

			if (eglSurface != null) {
				eglSurface.release();
				eglSurface = null;
			}
			if (eglCore != null) {
				eglCore.release();
				eglCore = null;
			}
			wakeWaiter();
		} catch (Exception ex) {
			// Any exception releases whatever was created so far, wakes the waiter and posts error
			// 1200.
			running.set(false);
			LayerShader.release();
			if (cameraController != null) {
				cameraController.release();
			}
			if (eglSurface != null) {
				eglSurface.release();
				eglSurface = null;
			}
			if (eglCore != null) {
				eglCore.release();
				eglCore = null;
			}
			wakeWaiter();
			ex.printStackTrace();
			LSOLog.e("LSOSegYTCameraRunnable run is error!!!",ex);
			postSdkError(1200);
		}
	}

	public void setAudioPlayerVolume(float volume) {
	
	}

	/**
	 * Read only when run opens the camera, so this must be called before startPreview.
	 */
	public void setBackCamera(Activity activity,boolean isBack) {
		this.activity = activity;
		backCamera = isBack;
	}

	/**
	 * 设置logo图片
	 * 
	 * @param logo
	 * @param logox
	 * @param logoy
	 */
	public void setBitmapLogo(Bitmap logo, float logox, float logoy) {
		// Both logo setters are read only when run starts; later changes do not affect a running
		// preview.
		this.logoBitmap = logo;
		this.logoX = logox;
		this.logoY = logoy;
	}
	/**
	 * 设置LOGO图片
	 * @param logo
	 * @param position
	 */
	public void setBitmapLogo(Bitmap logo, LSOLayerPosition position) {
		this.logoBitmap = logo;
		this.logoPosition = position;
	}
		
	
	/**
	 * Like the flash methods, this is ignored until run has created the camera controller.
	 */
	public void setCameraMirror(boolean isMirror) {
		if (cameraController != null) {
			cameraController.setMirror(isMirror);
		}
	}
	
	public void setDisplayMV(boolean d)
	{
		this.displayMv =  d;
	}
	
	/**
	 * Must be set before startPreview; with a null surface run returns at once.
	 */
	public void setDisplaySurface(int w, int h, Surface surface) {
		surfaceWidth = w;
		surfaceHeight = h;
		this.surface = surface;
	}
	
	/**
	 * 设置视频模块的音量
	 * @param volume
	 */
	public void setExportModuleVolume(float volume) {
		// Ignored while recording is on.
		if (!recording.get()) {
			moduleVolume = volume;
		}
	}

	/**
	 * 设置视频模块的路径;
	 * @param jsonpath
	 * @return
	 */
	public boolean setJsonPath(String jsonpath)
	{
		// Works only after run has created the controller; otherwise returns false. The JSON
		// duration is multiplied by 1000 into maxDuration, so 15000 becomes 15,000,000, and the
		// result is true only if the parsed element has at least one item.
		if(cameraController!=null)
		{
			int count=0;
            try (JsonReader reader = new JsonReader(new InputStreamReader( new FileInputStream(jsonpath)))) {
               JsonElement je= JsonParser.parse(reader);
               this.maxDuration = je.getDuration()*1000L;
				cameraController.setModule(je);
				count= je.getItems().size();
			} catch (Exception e) {
				e.printStackTrace();
				LSOLog.e("set module path error. "+jsonpath);
				return false;
			}
            
            if(count>0){
    			return true;
            }else{
            	return false;
            }
		}
		return false;
	}
	
	/**
	 * Ignored while recording is on; the value is read when startRecord creates the mic recorder.
	 */
	public void setRecordMic(boolean record) {
		if (!recording.get()) {
			recordMic = record;
		}
	}
	

	/**
	 * running is set before the thread starts, so a second call is rejected and logged;
	 * maxDuration must also be positive.
	 */
	public void startPreview() {
		if (!running.get() && maxDuration > 0) {
			running.set(true);
			new Thread(this).start();
		}else{
			LSOLog.e("start preview error.  running is "+running.get());
		}
	}
	
	/**
	 * If recording is already on, this resumes a paused recorder and mic; otherwise it starts a
	 * mic recorder when requested. Setting the flag lets the loop create the video recorder on its
	 * next frame.
	 */
	public void startRecord() {
		
		if(recordMic){
			AudioSession.reset();
		}
		
		if (recording.get()) {
			if (recorder != null) {
				recorder.resume();
			}
			if (micRecorder != null) {
				micRecorder.resume();
			}
		} else {
			if (recordMic && micRecorder == null) {
				micRecorder = new AudioRecorder();
				micRecorder.start();
			}
		}
		recording.set(true);
	}
	
	/**
	 * 停止录制.
	 */
	public void stopRecord() {
		// The loop finalizes the file on its next frame; the mic stops here so its file is
		// complete before mixing.
		recording.set(false);
		if (micRecorder != null) {
			micRecorder.stop();
		}
	}
	
	public void turnOffFlash() {
		if (cameraController != null) {
			cameraController.turnOffFlash();
		}
	}

	public void turnOnFlash() {
		if (cameraController != null) {
			cameraController.turnOnFlash();
		}
	}

}
