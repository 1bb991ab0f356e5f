/*
 * Image view that keeps the Context it was built with so its private helpers can read the default
 * display's width and height and derive bitmap bounds from them.
 */
package com.aldatro.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.ImageView;

public class ChatImageView extends ImageView {

	private Context context;
	public ChatImageView(Context context) {
		super(context);
		this.context = context;
	}

	public ChatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ChatImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	private int getScreenWidth() {
		WindowManager wManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		return wManager.getDefaultDisplay().getWidth();
	}

	private int getScreenHeight() {
		WindowManager wManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		return wManager.getDefaultDisplay().getHeight();
	}

	/**
	 * A third of the display width, for example 1080 px gives 360.
	 */
	private int getBitmapWidth() {
		return getScreenWidth() / 3;
	}

	/**
	 * A quarter of the display height, for example 2400 px gives 600.
	 */
	private int getBitmapHeight() {
		return getScreenHeight() / 4;
	}
}
