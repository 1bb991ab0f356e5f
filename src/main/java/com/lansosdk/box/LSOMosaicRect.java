/*
 * Wraps a MosaicFilter whose region is stored in units normalized to a width x height frame placed
 * at offsetX, offsetY in the caller's coordinates. setMosaicRect turns a pixel rectangle into that
 * region and getMosaicRect turns it back. setEnable seeds a default region when it is first
 * switched on. After release the filter is null, so getters return defaults and setters do
 * nothing.
 */
package com.lansosdk.box;

import thirdparty.graphics.filter.RegionRect;

/**
 * 马赛克过滤器.
 */
public class LSOMosaicRect extends LSOObject{

	private float offsetX;
	private float offsetY;
	private int width;
	private int height;
	private int originX;
	private int originY;
	
	private MosaicFilter filter = null;
	/**
	 * Top-left corner of the default region, at 0.3 of each side.
	 */
	private float initialX =0.3f;
	private float initialY =0.3f;
	
	/**
	 * Normalized sizes: the longer side gets 0.2 and the other 0.2 times shorter/longer. Example:
	 * 1280x720 gives 0.2 by 0.1125.
	 */
	private float initialWidth;  //重新计算width,height,避免长宽比拉伸过度.
	private float initialHeight;
	
	/**
	 * 构造函数.
	 */
	protected LSOMosaicRect(int x, int y, int w, int h, float tx, float ty) {
		originX = x;
		originY = y;
		offsetX = tx;
		offsetY = ty;
		height = h;
		width = w;
		
		filter = new MosaicFilter();
		
		// Square frames take the else branch; a portrait 720x1280 frame gives 0.1125 by 0.2.
		if(width > height){
		    initialWidth =0.2f;
		    initialHeight = (h * 0.2f) / width;
		}else{
			 initialHeight =0.2f;
			 initialWidth = (w * 0.2f) / height;
		}
	}
	/**
	 * Locked together with release so the filter cannot be freed mid-apply; without a filter the
	 * input texture is returned unchanged.
	 */
	protected final int applyFilter(int previousTexn, int w, int h) {
		synchronized (this) {
			if (filter != null) {
				return filter.applyFilter(previousTexn, w, h);
			}else{
			    return  previousTexn;
			}
		}
	}
	

	/**
	 * 获得马赛克的坐标以及缩放
	 * @return
	 */
	public  LSORect getMosaicRect(){
		if(filter!=null){
			RegionRect rect=filter.getRegion();
			if(rect!=null){
				// Inverse of setMosaicRect; with width 1280, offsetX 100 and rect.x 0.5 the result
				// is 740.
				float  x=width  * rect.x + offsetX;
				float  y=height * rect.y + offsetY;
				
				float  w=width  * rect.width;   
				float  h=height * rect.height;  
				
				return new LSORect(x,y,w,h);
			}
		}
		LSOLog.e("getMosaicRect error . filter is null.");
		return new LSORect(0f,0f,0f,0f);	
	}
	
	/**
	 * 返回马赛克的大小. 
	 * @return
	 */
	public float getPixelWidth() {
		if (filter != null) {
			return filter.getPixelWidth();
		} else {
			// Fallback reported once the filter is released.
			return 0.04f;
		}
	}
	/**
	 * 是否打开.
	 * @return 
	 */
	public boolean isEnable() {
		boolean ret = false;
		if (filter != null) {
			ret = filter.enabled.get();
		}
		return ret;
	}
	
	@Override
	public void release() {
		synchronized (this) {
			if (filter != null) {
				filter.release();
				filter = null;
			}
		}
	}

	/**
	 * 是否打开马赛克过滤器.
	 * @param flag
	 */
	public void setEnable(boolean flag) {
		if (filter != null) {
			if (flag && !filter.enabled.get()) {
				// The region resets only on a false-to-true change, so a rect set while disabled
				// is replaced when the filter is enabled.
				filter.setRegion(initialX, initialY, initialWidth, initialHeight);
			}
			filter.enabled.set(flag);
		}
	}
	
	/**
	 * 设置马赛克位置以及宽高的矩形;
	 * tip:坐标系统为原始宽,长.
	 * @param rect 矩形的左上角坐标以及宽高
	 */
	public void setMosaicRect(LSORect  rect){
		synchronized (this) {
			
			if(rect!=null){
				// A rect with zero or negative width or height is ignored.
				if(rect.width>0 && rect.height>0)
				{
					// Subtracts the offsets from the caller's LSORect in place, so that object no
					// longer holds the values passed in.
					rect.x-=offsetX;
					rect.y-=offsetY;
					
					//注意, 将矩形中的W,H, 处理为以区域中心点接近坐标系了.
					float scaleX=rect.x/width;
					// With width 1280, offsetX 100 and rect.x 740, scaleX comes out at 0.5.
					float scaleY=rect.y/height;
					float scaleW=rect.width/width;
					float scaleH=rect.height/height;
					
					if(filter != null){
						filter.setRegion(scaleX, scaleY, scaleW, scaleH);
					}
					
				}
			}
		}
	}
	/**
	 * 设置马赛克的尺寸大小.  
	 * @param pixel 马赛克大小.
	 */
	public void setPixelWidth(float pixel) {
		if (filter != null) {
			filter.setPixelWidth(pixel);
		}
	}
}
