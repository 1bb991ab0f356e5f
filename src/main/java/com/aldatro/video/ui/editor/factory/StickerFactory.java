package com.aldatro.video.ui.editor.factory;

import com.aldatro.video.model.StickerBean;

import java.util.HashMap;
import java.util.Map;

/** The sticker lists loaded so far, by category id. */
public class StickerFactory {
    public static final Map<String, StickerBean> categoryStickers = new HashMap<>();
}
