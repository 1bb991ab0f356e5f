/*
 * Holds the listeners and the latest event data (progress time, selected image or text, export
 * path) and relays events from worker threads to a Handler's looper. Each post method stores its
 * payload in a field and sends a Message with a numeric code, and the notify methods read those
 * fields and call the matching listener. Because payloads travel in shared fields rather than in
 * the message, a second post before the first is handled overwrites the value the listener reads.
 * Progress percentages are computed against totalDuration.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import media.ae.aex.AexImageItem;
import media.ae.aex.AexTextItem;

public class LSOAexCompositionFeedback extends LSOObject{
	protected float bgRed=0;
	protected float bgGreen=0;
	protected float bgBlue=0;
	protected float bgAlpha=1;
	
	long 		progressTime;
	/**
	 * Defaults to 1,000,000 µs; progress values are clamped to it and percentages are computed
	 * from it.
	 */
	long 		totalDuration=1000*1000;

    AexImageItem  selectedImage;
    AexTextItem  selectedText;
    
    String        exportPath;
	private EventHandler eventHandler;
	
    OnLanSongSDKTimeChangedListener timeChangedListener=null;
	OnLanSongSDKCompressListener		compressListener;
	OnLanSongSDKPlayProgressListener	playProgressListener=null;
	OnLanSongSDKPlayCompletedListener	playCompletedListener=null;
	OnLanSongSDKExportCompletedListener exportCompletedListener=null;

	/**
	 * The handler is bound to the creating thread's looper if it has one, otherwise to the main
	 * looper; the chosen looper is also written to the static BaseLayer.eventLooper, so the last
	 * constructed instance decides it.
	 */
	public LSOAexCompositionFeedback(){
		Looper eventLooper = null;
		if ((eventLooper = Looper.myLooper()) != null) {
			eventHandler = new EventHandler(this, this, eventLooper);
		}else{
			 if( (eventLooper =Looper.getMainLooper()) != null){ 
				 eventHandler = new EventHandler(this, this, eventLooper);
			 }else{
			    LSOLog.e("Unable to obtain the thread Looper, may not be able to send listener;");
			 }
		}
		BaseLayer.eventLooper = eventLooper;
	}
	

	@Override
	public void release() {
		
	}

	/**
	 * Only sends message code 311; no file is touched on the calling thread.
	 */
	protected final void deleteTempFiles()
	{
		if(eventHandler!=null){
		    Message message = eventHandler.obtainMessage(311);
		    eventHandler.sendMessage(message);
		}else{
			LSOLog.w(" event handler is null. send message error.");
		}
	}
	
	/**
	 * The error code travels in arg1 rather than in a field.
	 */
	protected final void postSdkError(int what){
		if(eventHandler!=null){
		    Message message = eventHandler.obtainMessage(308);
		    message.arg1=what;
		    eventHandler.sendMessage(message);
		}else{
			LSOLog.w(" event handler is null. send message error.");
		}
	}
	
	/**发送,改变了这个图片的指令.***/
	protected final void postImageChanged(int index,AexImageItem item)
	{
    	// The index goes in arg1 and the item in selectedImage.
    	if (eventHandler!=null){
    	    this.selectedImage=item;
    		Message message = eventHandler.obtainMessage(315);
    		message.arg1=index;
    		eventHandler.sendMessage(message);
    	}else{
			LSOLog.w(" event handler is null. send message error.");
    	}
	}
	

	protected final void postPlayProgress(long time){
    	if (eventHandler!=null){
    		this.progressTime=time;
    		Message message = eventHandler.obtainMessage(304);
    		eventHandler.sendMessage(message);
    	} else{
			LSOLog.w("event handler is null. send message error.");
    	}
	}
	
	/**发送选中图片的指令**/
	protected final void postImageSelected(AexImageItem item){
    	if (eventHandler!=null){
    	    this.selectedImage=item;
    		Message message = eventHandler.obtainMessage(313);
    		eventHandler.sendMessage(message);
    	}else{
			LSOLog.w(" event handler is null. send message error.");
    	}
	}
	
	/**发送选中文字的指令**/
	protected final void postTextSelected(AexTextItem item){
    	if (eventHandler!=null){
    	    this.selectedText=item;
    		Message message = eventHandler.obtainMessage(314);
    		eventHandler.sendMessage(message);
    	}else{
			LSOLog.w(" event handler is null. send message error.");
    	}
	}

	/**
	 * 发送导出完成的指令
	 */
	protected final void postExportCompleted(String srcPath) 
	{
    	if (eventHandler!=null){
    		this.exportPath=srcPath;
    		Message message = eventHandler.obtainMessage(307);
    		eventHandler.sendMessage(message);
    	}else{
			LSOLog.w(" event handler is null. send message error.");
    	}
	}

	protected final void  postPlayCompleted() {
    	if (eventHandler!=null){
    		eventHandler.sendMessage(eventHandler.obtainMessage(305));
    	}else{
			LSOLog.w(" event handler is null. send message error.");
    	}
	}
	
	/**
	 * Unlike the post methods, this calls the listener directly on the calling thread.
	 */
	protected final void notifyError(int what){
		if(this.errorListener!=null){
			errorListener.onLanSongSDKError(what);
		}
	}
	
	protected final void postTimeChanged(long time)
	{
		// The stored time is clamped to totalDuration before the message is sent.
		if (eventHandler!=null) { 
			this.progressTime=time; 
			if(this.progressTime>this.totalDuration){
				this.progressTime=this.totalDuration;
			}
			Message message = eventHandler.obtainMessage(309);
			eventHandler.sendMessage(message);
	    } else{
			LSOLog.w(" event handler is null. send message error.");
		}
	}	

	/**进度**/
	protected final void notifyExportProgress()
	{
		// A zero totalDuration is replaced by 1 s to avoid division by zero; progressTime
		// 2,500,000 with a total of 10,000,000 gives 25, and the result is capped at 100.
		if(this.exportProgressListener!=null){
			//防止错误的情况， 默认为1秒钟。
			if(totalDuration==0){
				totalDuration=1*1000*1000; 
				LSOLog.e("json error. total Duration is zero");
			}
			int percent = (int) (progressTime * 100 / totalDuration);
			if (percent > 100) {
				percent = 100;
			}
			exportProgressListener.onLanSongSDKExportProgress(progressTime, percent);
		}
	}
	/**
	 * 压缩进度回调
	 * @param time
	 */
	protected final void postCompressProgress(long time)
	{
    	if (eventHandler!=null){
    		this.progressTime=time; 
    		this.progressTime=time; 
    		if(this.progressTime>this.totalDuration){
    			this.progressTime=this.totalDuration;
    		}
    		Message message = eventHandler.obtainMessage(306);
    		eventHandler.sendMessage(message);
		} else{
			LSOLog.w(" event handler is null. send message error.");
		}

	}

	/**播放进度**/
	void notifyPlayProgress()
	{
		if(this.playProgressListener!=null){
			//防止错误的情况， 默认为1秒钟。
			if(totalDuration==0){
				totalDuration=1*1000*1000; 
				LSOLog.e("json error. total Duration is zero");
			}
			int percent = (int) (progressTime * 100 / totalDuration);
			if (percent > 100) {
				percent = 100;
			}
			playProgressListener.onLanSongSDKPlayProgress(progressTime, percent);
		}
	}

	/**图片改变的回调***/
	void notifyImageChanged(int index)
	{
		if(this.imageChangedListener!=null){
			imageChangedListener.onAexPlayerAexImageChanged(index, selectedImage);
		}
	}

	/**
	 * The third callback argument is always 0.
	 */
	void notifyCompressProgress(int progress, int percent)
	{
		if(this.compressListener!=null){
			compressListener.onCompressProgress(progress, percent, 0);
		}
	}

	void notifyTimeChanged()
	{
		if(this.timeChangedListener!=null){
			//防止错误的情况， 默认为1秒钟。
			if(totalDuration==0){
				totalDuration=1*1000*1000; 
				LSOLog.e("json error. total Duration is zero");
			}
			int percent = (int) (progressTime * 100 / totalDuration);
			if (percent > 100) {
				percent = 100;
			}
			timeChangedListener.onLanSongSDKTimeChanged(progressTime, percent);
		}
	}

	//播放完成
	void notifyPlayCompleted() {
		if (this.playCompletedListener != null) {
			playCompletedListener.onLanSongSDKPlayCompleted();
		}
	}

	/**
	 * 导出完成后的回调
	 */
	void notifyExportCompleted() {
		if (exportCompletedListener != null) {
			this.exportCompletedListener.onLanSongSDKExportCompleted(exportPath);
		}
	}

	void notifyCompressCompleted() {
		if (this.compressListener != null) {
			compressListener.onCompressCompleted();
		}
	}

	/**选中图片的回调, 没有选中图片时为取消***/
	void notifyImageSelected()
	{
		// A null selectedImage is reported as onCancel instead of a selection.
		if(this.imageSelectedListener!=null){
			if(selectedImage!=null){
				imageSelectedListener.onSelected(selectedImage);
				return;
			}
			imageSelectedListener.onCancel();
		}
	}

	/**选中文字的回调, 没有选中文字时为取消***/
	void notifyTextSelected()
	{
		if(this.textSelectedListener!=null){
			if(selectedText!=null){
				textSelectedListener.onSelected(selectedText);
				return;
			}
			textSelectedListener.onCancel();
		}
	}
	
    /**
     * 设置播放的时间回调接口 .
     * @param l 播放时间回调接口
     */
    public void setOnLanSongSDKTimeChangedListener(OnLanSongSDKTimeChangedListener l) {
    	// This setter and the next three assign under the instance lock; the later setters assign
    	// without it.
    	synchronized (this) {
    		timeChangedListener = l;
    	}
    }
    
	/**设置压缩进度的回调函数。**/
    public void setOnLanSongSDKCompressListener(OnLanSongSDKCompressListener l)
    {
    	synchronized (this) {
    		compressListener = l;
    	}
    }

	/**
	 * 设置播放完毕的回调。
	 * 
	 * @param l
	 */
	public void setOnLanSongSDKPlayCompletedListener(OnLanSongSDKPlayCompletedListener l)
	{
		synchronized (this) {
			playCompletedListener = l;
		}
	}
	public void setOnLanSongSDKPlayProgressListener(OnLanSongSDKPlayProgressListener l)
	{
		synchronized (this) {
			playProgressListener = l;
		}
	}
	
	/**
	 * 设置背景颜色;
	 * @param r
	 * @param g
	 * @param b
	 */
	public void setBackGroundColor(float r, float g, float b,float a) {
		// Components are stored as given, with no range check.
		this.bgRed = r;
		this.bgGreen = g;
		this.bgBlue = b;
		this.bgAlpha=a;
	}
	
	OnAexImageSelectedListener 	imageSelectedListener;
	OnAexTextSelectedListener	textSelectedListener;
	OnLSOAexImageChangedListener  imageChangedListener=null;
    private OnLanSongSDKErrorListener			errorListener=null;
    private OnLanSongSDKExportProgressListener exportProgressListener=null;

    public void setOnAexImageChangedListener(OnLSOAexImageChangedListener l) {
    	imageChangedListener = l;
    }
    
    public void setOnAexImageSelectedListener(OnAexImageSelectedListener l) {
    	imageSelectedListener = l;
    }
    public void setOnAexTextSelectedListener(OnAexTextSelectedListener l) {
    	textSelectedListener = l;
    }
    
    /**
     * 设置导出完毕的回调.
     * 
     * @param l
     */
    public void setOnLanSongSDKExportCompletedListener(OnLanSongSDKExportCompletedListener l) {
	    exportCompletedListener = l;
    }
    
    public void setOnLanSongSDKErrorListener(OnLanSongSDKErrorListener l)
    {
    	this.errorListener = l;
    }
    
	public void setOnLanSongSDKExportProgressListener(OnLanSongSDKExportProgressListener l)
	{
		this.exportProgressListener = l;
	}

}
