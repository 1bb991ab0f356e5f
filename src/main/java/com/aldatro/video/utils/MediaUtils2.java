/*
 * Static Android helpers used across the app. They cover keyboard handling and vector-icon
 * tinting, OpenGL ES 2 texture upload from files or bitmaps, image and video orientation lookup,
 * polygon centroid and point-in-polygon tests, clipboard access, and time and count throttles
 * persisted in DataCache. They also copy assets and open or share files through the app's
 * FileProvider, including a WeChat OpenSDK share. Most methods stand alone; the shared pieces are
 * JFTBaseApplication.instance for system services, DataCache for persisted keys, and the
 * FileProvider authority string reused by openFile, shareFile and getFileShareUri. Texture methods
 * need a current GL context on the calling thread and recycle the bitmap they upload.
 */
package com.aldatro.video.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.base.basemodule.cache.DataCache;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.base.networkmodule.util.IdUtils;
import com.aldatro.video.R;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzer;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzerSetting;
import com.maning.mndialoglibrary.MProgressBarDialog;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.template.base.TemplateProperty;
import com.aldatro.video.ui.template.model.Point;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaUtils2 {

    private static final String TAG = "u0";
    static Dialog dialog = null;
    /**
     * 创建加载动画对话框
     */
    public static MProgressBarDialog buildLoadingDialog(Activity activity) {
        // Builds the dialog but does not show it. It is non-fullscreen, and its colours and
        // animation style are read from the activity's resources at call time.
        return new MProgressBarDialog.Builder(activity)
                .isWindowFullscreen(false)
                .setStyle(1)
                .setBackgroundWindowColor(activity.getResources().getColor(2131100352))
                .setBackgroundViewColor(activity.getResources().getColor(2131099812))
                .setTextColor(activity.getResources().getColor(R.color.white))
                .setStrokeColor(activity.getResources().getColor(2131100352))
                .setProgressbarBackgroundColor(activity.getResources().getColor(R.color.white))
                .setProgressColor(activity.getResources().getColor(2131100252))
                .setStrokeWidth(2.0f)
                .setCircleProgressBarBackgroundWidth(200)
                .setCornerRadius(6.0f)
                .setCircleProgressBarWidth(3)
                .setCircleProgressBarBackgroundWidth(3)
                .setAnimationID(2131952407)
                .build();
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED. The flag 0 used
        // in hideKeyboardIfNotNull hides it in both cases.
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 展示键盘
     */
    public static void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focus is requested before showSoftInput because the input method attaches to the
            // focused view.
            v.requestFocus();
            imm.showSoftInput(v, 0);
        }
    }

    /**
     * 显示键盘
     *
     * @param activity
     * @param editText
     */
    public static void focusAndShowKeyboard(final Activity activity, final EditText editText) {
        // The field is made focusable in both modes first so that the requestFocus below can take
        // effect even if the layout turned focus off.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        //请求获得焦点
        editText.requestFocus();
        // This soft-input mode stays set on the activity's window after this call, so the keyboard
        // is shown again whenever the window receives input focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        //调用系统输入法
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboardIfNotNull(View v) {
        if(null == v){
            return;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard however it was shown. A null view or service leaves everything
        // untouched.
        if(imm != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 矢量图片设置颜色
     *
     * @param context
     * @param imageView
     * @param drawableResId
     * @param color
     */
    public static void setVectorImageWithColorRes(Context context, ImageView imageView, int drawableResId, int color) {
        try {
            // create returns null when the resource cannot be inflated as a vector, and the image
            // view is then left unchanged. Here color is a colour resource id resolved through
            // getColor. setVectorImageWithColor instead expects an already-resolved ARGB int.
            VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(context.getResources(), drawableResId, context.getTheme());
            if (vectorDrawableCompat == null) {
                return;
            }
            vectorDrawableCompat.setTint(context.getResources().getColor(color));
            imageView.setImageDrawable(vectorDrawableCompat);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
    }

    /**
     * 矢量图片设置颜色
     *
     * @param context
     * @param imageView
     * @param drawableResId
     * @param color
     */
    public static void setVectorImageWithColor(Context context, ImageView imageView, int drawableResId, int color) {
        try {
            VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(context.getResources(), drawableResId, context.getTheme());
            if (vectorDrawableCompat == null) {
                return;
            }
            // color is applied as-is, so pass an ARGB value such as 0xFFFF0000. A resource id
            // passed here would be read as an arbitrary colour.
            vectorDrawableCompat.setTint(color);
            imageView.setImageDrawable(vectorDrawableCompat);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
    }

    /**
     * 给Drawable着色
     *
     * @param drawable
     * @param colors
     * @return
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // wrap may return a different object from the one passed in. The tint is set on the
        // wrapper, so callers must use the returned drawable.
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    public static boolean containsLetter(String str) {
        // Only ASCII letters match; accented or CJK letters do not. find stops at the first hit,
        // so "12a" gives true and "123" gives false.
        String regex = "[a-zA-Z]";
        Pattern pattern = Pattern.compile(regex);
        //查找给定序列
        Matcher m = pattern.matcher(str);
        if (m.find()) {
            return true;//有字母
        } else {
            return false;//无字母
        }
    }

    /**
     * 创建纹理
     *
     * @param path
     * @return
     */
    public static int createTexture(String path) {
        // Passing -1 makes loadTexture generate a fresh texture name instead of reusing one.
        return loadTexture(path, -1);
    }

    /**
     * 加载纹理
     *
     * @param path
     * @param textNameID
     * @return
     */
    public static int loadTexture(String path, int textNameID) {

        int samplerId;
        // A negative id means allocate a new name. Any other value re-uploads the image into that
        // existing texture.
        if (textNameID < 0) {
            int[] textureno = new int[1];
            // 生成纹理
            GLES20.glGenTextures(1, textureno, 0);
            samplerId = textureno[0];
        } else {
            samplerId = textNameID;
        }

        // 0 is not a usable texture name, so it doubles as the failure return. A caller that
        // passes 0 also ends here.
        if (samplerId == 0) {
            return 0;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        // no pre-scaling
        Bitmap bitmap = BitmapFactory.decodeFile(path); // load
        // bitmap
        if (bitmap == null) {
            // Decoding failed, so the texture name is deleted even when the caller supplied it. A
            // passed-in id is therefore no longer valid after a 0 return.
            GLES20.glDeleteTextures(1, new int[]{samplerId}, 0);
            return 0;
        }
        // 绑定纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, samplerId);
        // 最近点采样
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        // 环绕模式
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        // Allocates level-0 storage sized to the bitmap with no data. GLUtils.texImage2D below
        // then fills it, taking the format from the bitmap.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                bitmap.getWidth(), bitmap.getHeight(), 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // 生成MIP贴图
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        // 释放位图
        bitmap.recycle();
        // Unbinding leaves GL_TEXTURE_2D at 0, so later GL calls cannot modify this texture by
        // accident. The returned name stays valid.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return samplerId;
    }

    /**
     * 从Bitmap创建纹理
     *
     * @param bitmap
     * @return
     */
    public static int createTextureFromBitmap(Bitmap bitmap) {

        // Always generates a new name, unlike loadTexture and updateTexture. The caller's bitmap
        // is recycled on success, so it must not be drawn or reused afterwards.
        int[] textureno = new int[1];
        // 生成纹理
        GLES20.glGenTextures(1, textureno, 0);
        int samplerId = textureno[0];
        if (samplerId == 0) {
            return 0;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        // no pre-scaling
        if (bitmap == null) {
            // A null bitmap is only detected after a name was generated, so that name is deleted
            // before returning 0.
            GLES20.glDeleteTextures(1, new int[]{samplerId}, 0);
            return 0;
        }
        // 绑定纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, samplerId);
        // 线性滤波
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // The LINEAR_MIPMAP_LINEAR min filter set above needs the mipmap chain built right after
        // this upload. Without glGenerateMipmap the texture would be incomplete.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // 生成MIP贴图
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        // 释放位图
        bitmap.recycle();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textureno[0];
    }

    /**
     * 更新纹理
     *
     * @param bitmap
     * @return
     */
    public static int updateTexture(Bitmap bitmap, int textureno) {

        int samplerId;
        int[] textureNum = new int[1];
        // The flow matches loadTexture but starts from an in-memory bitmap. textureNum carries the
        // name to return whether it was generated here or passed in, so on success the result
        // equals samplerId.
        if (textureno < 0) {
            // 生成纹理
            GLES20.glGenTextures(1, textureNum, 0);
            samplerId = textureNum[0];
        } else {
            samplerId = textureno;
            textureNum[0] = textureno;
        }
        if (samplerId == 0) {
            return 0;
        }

        if (bitmap == null) {
            // As in loadTexture, a null bitmap deletes the texture, including one passed in, and
            // returns 0.
            GLES20.glDeleteTextures(1, new int[]{samplerId}, 0);
            return 0;
        }
        // 绑定纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, samplerId);

        // 最近点采样
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

        // 环绕模式
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                bitmap.getWidth(), bitmap.getHeight(), 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // 生成MIP贴图
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        // 释放位图
        bitmap.recycle();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textureNum[0];
    }

    /**
     * 人脸检测
     *
     * @param img
     * @return
     */
    public static boolean detectFace(Bitmap img) {

        // The numeric arguments are option codes of the mlsdk face analyzer settings. Pose
        // detection is turned off.
        MLFaceAnalyzerSetting setting =
                new MLFaceAnalyzerSetting.Factory()
                        .setFeatureType(2)
                        .setPerformanceType(2)
                        .setKeyPointType(0)
                        .setShapeType(3)
                        .setPoseDisabled(true).create();
        MLFrame frame = MLFrame.fromBitmap(img);
        // A new analyzer is created for each call and used for one synchronous analyseFrame. The
        // result is true when at least one face comes back.
        MLFaceAnalyzer analyzer = MLAnalyzerFactory.getInstance().getFaceAnalyzer(setting);
        boolean found = analyzer.analyseFrame(frame).size() > 0;
        try {
            // stop releases the analyzer. Its IOException is only logged and does not change the
            // returned result.
            analyzer.stop();
        } catch (IOException e) {
            LogUtils.error(TAG, e);
        }
        return found;
    }

    public static Size getImageSize(String mFilepath) {
        // 定义一个Options对象，用来接收返回值
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 只需返回对象的宽和高
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the header is read and no pixels are allocated. The size
        // comes from outWidth and outHeight, which BitmapFactory sets to -1 when the file cannot
        // be decoded.
        BitmapFactory.decodeFile(mFilepath, options);

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        return new Size(imageWidth, imageHeight);
    }

    /**
     * 获取图片的旋转角度
     *
     * @param path
     * @return
     */
    public static int getImageRotation(String path) {
        int degree = 0;
        int orientation;
        try {
            // A missing orientation tag defaults to ORIENTATION_NORMAL, which gives 0 degrees. A
            // file that cannot be read also returns 0.
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            LogUtils.error(TAG, e);
            return 0;
        }
        // Only the three pure rotations map to degrees. Mirrored and transposed orientations fall
        // to default and return 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                break;
        }
        return degree;
    }

    /**
     * 是否为xml文本中不允许出现的字符（'\0' 除外）
     *
     * @param ch
     * @return
     */
    public static boolean isValidXmlChar(char ch) {

        // Returns true only for 0x01–0x08, 0x0B, 0x0C, 0x0E–0x1F, 0xD800–0xDFFF, 0xFFFE and
        // 0xFFFF. For example 'A', '\t' and '\0' all give false.
        if (ch != 0x0 && ch != 0x9 && ch != 0xA && ch != 0xD && ((ch < 0x20) || (ch > 0xD7FF))
                && ((ch < 0xE000) || (ch > 0xFFFD)) && ((ch < 0x10000) || (ch > 0x10FFFF)))
            return true;
        else
            return false;
    }

    /**
     * Computes the signed-area centroid over the edges (i-1, i), where i % size closes the polygon
     * back to the first vertex. d is half of x1*y0 - y1*x0; factor and both sums carry the same
     * sign, so the ratio is unaffected. Example (0,0),(2,0),(0,2): only the middle edge gives a
     * nonzero d = -2, the x and y sums are -4/3, and the centroid is (2/3, 2/3). An empty list or
     * zero area divides 0 by 0 and yields NaN.
     */
    public static Point computePolygonCentroid(List<Point> points) {
        double factor = 0;
        double x = 0;
        double y = 0;
        for (int i = 1; i <= points.size(); i++) {
            double x1 = points.get(i % points.size()).x;
            double y1 = points.get(i % points.size()).y;
            double x0 = points.get(i - 1).x;
            double y0 = points.get(i - 1).y;
            double d = (x1 * y0 - y1 * x0) / 2.0;
            factor += d;
            x += d * (x1 + x0) / 3.0;
            y += d * (y1 + y0) / 3.0;
        }

        return new Point(x / factor, y / factor);
    }

    private static final char[] DIGITS =
            {'0', '1', '2', '3', '4', '5',
                    '6', '7', '8', '9'};

    /**
     * A missing or non-positive stored time counts as expired: the current time is stored and true
     * is returned. Later calls only read the key, so the result turns true once 180000 ms (3
     * minutes) have passed since that first call, and stays true.
     */
    public static boolean isThrottleExpired(String key) {
        long lastTime = DataCache.getInstance().getLong(key);
        if (lastTime <= 0) {
            DataCache.getInstance().putLong(key, System.currentTimeMillis());
            return true;
        }
        boolean expired = System.currentTimeMillis() - lastTime >= 3 * 60 * 1000L;
        return expired;
    }
    /**
     * Works like isThrottleExpired with a caller-given interval in milliseconds, except that the
     * first call only starts the clock and returns false. Example with interval 60000: the first
     * call returns false, a call 30 s later returns false, and one 61 s later returns true.
     */
    public static boolean isIntervalElapsed(String key, long interval) {
        long lastTime = DataCache.getInstance().getLong(key);
        if (lastTime <= 0) {
            DataCache.getInstance().putLong(key, System.currentTimeMillis());
            return false;
        }
        boolean expired = System.currentTimeMillis() - lastTime >= interval;
        return expired;
    }
    /**
     * Counts calls per key in DataCache and increments while the stored count is at most limit.
     * From a stored 0 with limit 2, the calls see 0, 1 and 2 and return false, leaving 3 stored.
     * Every later call returns true without changing the count. Nothing in this method resets it.
     */
    public static boolean isRateLimited(String key, long limit) {
        int count = DataCache.getInstance().getInt(key);
        if (count <= limit) {
            DataCache.getInstance().putInt(key, count +1);
            return false;
        }
        return true;
    }

    private static Random random = null;

    private static StringBuffer stringBuffer = null;

    /**
     * Only the first item of the primary clip is read, through getText, so an item without text
     * yields "". Any exception also yields "", so callers never get null.
     */
    public static String getClipboardText() {
        try {
            ClipboardManager clipboard = (ClipboardManager) JFTBaseApplication.instance.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null && clipboard.hasPrimaryClip()) {
                if (clipboard.getPrimaryClip().getItemCount() > 0) {
                    final CharSequence clipboardText = clipboard.getPrimaryClip().getItemAt(0).getText();
                    if (!TextUtils.isEmpty(clipboardText)) {
                        return String.valueOf(clipboardText);
                    }
                }
            }
        } catch (Exception e) {
            // 读取失败时返回空字符串
        }

        return "";
    }

    public static void clearClipboard() {
        ClipboardManager clipboard = (ClipboardManager) JFTBaseApplication.instance.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            try {
                // Sets the current clip again and then replaces it with an empty plain-text clip.
                // An exception from either call is logged and skips whatever is left.
                clipboard.setPrimaryClip(clipboard.getPrimaryClip());
                clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
        }
    }

    public static String normalizeText(String srText) {
        // Drops every char that is not an ASCII letter, a digit or a CJK ideograph in
        // U+4E00–U+9FA5. It then turns every remaining char below 0xFF, meaning the letters and
        // digits, into a space, and trims. Only ideographs survive, with inner spaces where ASCII
        // sat between them: "ab,中c" becomes "ab中c", then "  中 ", then "中".
        srText = srText.replaceAll("(?i)[^a-zA-Z0-9\u4E00-\u9FA5]", "");
        char[] c = srText.toCharArray();
        for (int i = 0; i < srText.length(); i++) {
            if ((int) c[i] < 0xff) {
                c[i] = (char) 0x20;
            }
        }
        String text = String.copyValueOf(c);
        return text.trim();
    }

    public static int getDisplayWidth(String srText) {
        String srNorText = normalizeText(srText);

        // Counts each char of the normalized text as 1 and every other original char as half,
        // rounded up. For "ab中" the normalized "中" has length 1 and the other 2 chars add 2/2 +
        // 2%2 = 1, giving width 2. For "a中" the result is 1 + 0 + 1 = 2.
        int nWidth = srNorText.length()
                + (srText.length() - srNorText.length()) / 2
                + (srText.length() - srNorText.length()) % 2;
        return nWidth;
    }

    /**
     * 按位置通知旧列表中的元素其对应的新元素
     *
     * @param sources 新列表
     * @param targets 接收通知的列表
     */
    public static <T extends TemplateProperty> void notifySignChanged(List<T> sources, List<T> targets) {
        // Pairs targets and sources by index and calls signChanged on each target with its source.
        // When targets are longer, every target first gets null, then the first sources.size()
        // targets get their source. For example, 3 targets and 1 source: all three get null, then
        // target 0 gets source 0. Sources beyond targets.size() are ignored. Any exception is
        // logged and stops the remaining notifications.
        try {
            int i = 0;
            if (targets.size() <= sources.size()) {
                for (; i < targets.size(); i++) {
                    targets.get(i).signChanged(sources.get(i));
                }
            } else {
                // 先全部清除，再按新列表的长度逐个通知
                for (T item : targets) {
                    item.signChanged(null);
                }
                for (; i < sources.size(); i++) {
                    targets.get(i).signChanged(sources.get(i));
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
    }

    /**
     * 将源列表的属性复制到目标列表，目标列表不足的部分直接使用源元素
     *
     * @param targets 目标列表
     * @param sources 源列表
     * @param clazz   目标列表为空时用于创建新元素的类型
     */
    public static <T extends TemplateProperty> void copyPropertyList(List<T> targets, List<T> sources, Class<T> clazz) {
        // Rebuilds targets to exactly sources.size() items. Empty targets: one fresh instance per
        // source is made through clazz.newInstance, which needs an accessible no-arg constructor,
        // and each source's copyProperty is called with it. Otherwise the existing targets are
        // kept and filled the same way, and surplus sources are appended as the same objects, not
        // copies. Example: 2 targets and 4 sources give [t0 from s0, t1 from s1, s2, s3]. targets
        // is cleared only after result is complete, so an exception partway leaves its membership
        // unchanged.
        try {
            List<T> result = new ArrayList<>(sources.size());
            int i = 0;
            if (targets.size() == 0) {
                for (int j = 0; j < sources.size(); j++) {
                    result.add(clazz.newInstance());
                }
                for (; i < sources.size(); i++) {
                    sources.get(i).copyProperty(result.get(i));
                }
            } else {
                // subList(0, sources.size()) keeps only as many targets as there are sources and
                // drops the rest. With empty sources nothing is kept, so targets ends up empty.
                if (targets.size() > sources.size()) {
                    result.addAll(targets.subList(0, sources.size()));
                } else {
                    result.addAll(targets);
                }
                for (; i < sources.size(); i++) {
                    T item = sources.get(i);
                    if (i >= targets.size()) {
                        result.add(item);
                    } else {
                        item.copyProperty(result.get(i));
                    }
                }
            }
            targets.clear();
            targets.addAll(result);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
    }

    /**
     * 复制assets中的文件或目录
     *
     * @param context
     * @param assetPath assets中的路径
     * @param destPath  目标路径
     */
    public static void copyAssets(Context context, String assetPath, String destPath) {
        try {
            String[] fileNames = context.getResources().getAssets().list(assetPath);
            // list returns an empty array for a plain file, and this is the signal to copy a
            // single file after creating its parent folders. Otherwise every listed child is
            // copied recursively to destPath/child.
            if (fileNames.length <= 0) {
                // 单个文件，直接复制
                new File(destPath).getParentFile().mkdirs();
                InputStream is = context.getResources().getAssets().open(assetPath);
                try {
                    FileOutputStream fos = new FileOutputStream(new File(destPath));
                    try {
                        byte[] buffer = new byte[1024];
                        int byteCount;
                        // Copies 1 KB at a time until read returns -1. The nested finally blocks
                        // close the output and then the input even when a write fails.
                        while ((byteCount = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, byteCount);
                        }
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                } finally {
                    is.close();
                }
                return;
            }
            // 目录，逐个递归复制
            for (String fileName : fileNames) {
                String childPath;
                // An empty, "/" or null assetPath uses the bare child name. Otherwise exactly one
                // "/" separates parent and child: "tpl/" or "tpl" with "a.png" both give
                // "tpl/a.png".
                if (assetPath != null && !"".equals(assetPath) && !"/".equals(assetPath)) {
                    childPath = assetPath.endsWith("/") ? assetPath + fileName : assetPath + "/" + fileName;
                } else {
                    childPath = fileName;
                }
                // Each recursive call catches its own Throwable, so a failing child is logged and
                // its siblings are still copied.
                copyAssets(context, childPath, destPath + "/" + fileName);
            }
        } catch (Throwable e) {
            LogUtils.error(TAG, e);
        }
    }

    /**
     * Folder where the bundled placeholder assets were copied, empty until setStoragePath ran.
     */
    public static String getStoragePath(Context context) {
        String path = DataCache.getInstance().getString("storagePath");
        return path == null ? "" : path;
    }

    /**
     * Copies the asset folder assetPath into destDir and remembers destDir as the storage path.
     */
    public static void setStoragePath(Context context, String assetPath, String destDir) {
        // The path is stored even when copying fails, because copyAssets logs its errors instead
        // of throwing them.
        copyAssets(context, assetPath, destDir);
        DataCache.getInstance().putString("storagePath", destDir);
    }

    /**
     * Opens a saved file in an app that can show it.
     */
    public static void openFile(String path, String name) {
        Context context = JFTBaseApplication.instance;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getUriForFile runs outside the try, so an exception from it, for a path the provider
        // does not cover, reaches the caller. Only startActivity failures are logged. NEW_TASK is
        // needed because the start comes from the application context, and the read grant lets the
        // viewer open the content URI.
        intent.setDataAndType(FileProvider.getUriForFile(context, "com.aldatro.video.fileProvider", new File(path)), mimeTypeOf(path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
    }

    /**
     * Offers a saved file to other apps; name is the chooser's title.
     */
    public static void shareFile(String path, String name) {
        Context context = JFTBaseApplication.instance;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeTypeOf(path));
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.aldatro.video.fileProvider", new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The read grant sits on the inner ACTION_SEND intent, whose EXTRA_STREAM holds the
        // content URI. The chooser gets NEW_TASK because it is started from the application
        // context.
        Intent chooser = Intent.createChooser(intent, name);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
    }

    private static String mimeTypeOf(String path) {
        String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(path);
        String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase());
        return type == null ? "*/*" : type;
    }

    /**
     * 获取Uri
     *
     * @param context
     * @param file
     * @return
     */
    public static String getFileShareUri(Context context, File file) {
        String path = null;
        // Returns null for a null or missing file. The content URI is granted read access for
        // WECHAT_PACKAGE_NAME and returned as a string for WXFileObject.filePath.
        if (file != null && file.exists()) {
            Uri uri = FileProvider.getUriForFile(context, "com.aldatro.video.fileProvider", file);
            context.grantUriPermission(WECHAT_PACKAGE_NAME, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            path = uri.toString();
        }
        return path;
    }

    /**
     * A single shared Runnable, so vibrateWithDelay can pass the same instance to both cancel and
     * runOnMainDelayed. It vibrates for 50 ms only on API 23 and later, and errors are logged.
     */
    private static Runnable vibrateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((Vibrator) JFTBaseApplication.instance.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50L);
                }
            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
        }
    };

    /**
     * 震动一下
     *
     * @param context
     */
    public static void vibrateWithDelay(Context context) {
        MainThreadHelper.getInstance().cancel(vibrateRunnable);
        MainThreadHelper.getInstance().runOnMainDelayed(vibrateRunnable, 100L);
    }

    /**
     * 获取背景图片路径
     *
     * @param context
     * @return
     */
    public static String getBackgroundImagePath(Context context) {
        // Returns "" rather than null when bg_trans.png is absent from the app's internal files
        // directory, so callers must test for empty.
        String path = context.getFilesDir() + "/bg_trans.png";
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        return path;
    }

    public static String getVersionCode(Context ctx) {
        String versionCode = "20180514";
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            // The int versionCode is turned into text. If the package lookup throws, the fixed
            // fallback string set above is returned.
            versionCode = "" + pi.versionCode;
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
        return versionCode;
    }

    /**
     * get App versionName
     */
    public static String getVersionName(Context context) {
        String versionName = "20170320";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // A null versionName becomes the text "null" through this concatenation. A
            // NameNotFoundException keeps the fixed fallback.
            versionName = "" + pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error(TAG, e);
        }
        return versionName;
    }

    /**
     * 获取视频的旋转角度
     *
     * @param path
     * @return
     */
    public static int getVideoRotation(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Paths starting with "http" are opened with a fixed User-Agent header, and other paths go
        // straight to setDataSource. Missing rotation metadata gives 0. Any exception, including a
        // non-numeric string from parseInt, also returns 0, and the retriever is released in
        // finally on every path.
        try {
            if (path != null) {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                if (path.startsWith("http")) {
                    retriever.setDataSource(path, headers);
                } else {
                    retriever.setDataSource(path);
                }
            }
            String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (TextUtils.isEmpty(rotationStr)) {
                return 0;
            } else {
                return Integer.parseInt(rotationStr);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException ex) {
            }
        }
        return 0;
    }

    /**
     * 获取设备ID
     *
     * @param context 上下文
     * @return 唯一标识设备的ID
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Tries the sources in order and returns the first non-empty one. ANDROID_ID is returned
        // as-is, then the Wi-Fi MAC as "awifi"+mac. Without READ_PHONE_STATE it returns
        // IdUtils.getUniqueId() as-is. Otherwise it tries the IMEI as "aimei"+imei, the SIM serial
        // as "asn"+serial, and IdUtils.getUniqueId() as "aid"+id. If all are empty the result is
        // just "a". Each branch yields a different shape, so the result depends on settings and
        // permissions at call time.
        StringBuilder deviceIdBuilder = new StringBuilder();
        // set tag:
        deviceIdBuilder.append("a");
        try {
            String androidId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                return androidId;
            } else {
                // 获取wifi mac地址
                final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                String wifiMac = info.getMacAddress();
                if (!TextUtils.isEmpty(wifiMac)) {
                    deviceIdBuilder.append("wifi");
                    deviceIdBuilder.append(wifiMac);
                    return deviceIdBuilder.toString();
                }
                // 获取imei
                final TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                //这里最好判断一下权限，避免程序崩溃。
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return IdUtils.getUniqueId();
                }
                String imei = tm.getDeviceId();
                if (!TextUtils.isEmpty(imei)) {
                    deviceIdBuilder.append("imei");
                    deviceIdBuilder.append(imei);
                    return deviceIdBuilder.toString();
                }
                // 获取 serial
                String serial = tm.getSimSerialNumber();
                if (!TextUtils.isEmpty(serial)) {
                    deviceIdBuilder.append("sn");
                    deviceIdBuilder.append(serial);
                    return deviceIdBuilder.toString();
                }
                // 若上述方法都拿不到有用数据，使用备用ID
                String uuid = IdUtils.getUniqueId();
                if (!TextUtils.isEmpty(uuid)) {
                    deviceIdBuilder.append("id");
                    deviceIdBuilder.append(uuid);
                    return deviceIdBuilder.toString();
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e);
            // Each successful branch returns right after appending, so the builder holds only "a"
            // here and the result becomes "aid" plus the fallback id.
            deviceIdBuilder.append("id").append(IdUtils.getUniqueId());
        }
        return deviceIdBuilder.toString();
    }

    /**
     * 检测当前系统版本是否为api 24及以上
     *
     * @return
     */
    public static boolean isApiAtLeastN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * 判断微信所支持的api版本是否足够
     *
     * @param context
     * @return
     */
    public static boolean isWeChatApiSupported(Context context) {
        // Compares the WeChat API level the SDK reports as supported with the
        // VERSION_FILEPROVIDER_PATH threshold.
        return JFTBaseApplication.instance.getWxApi().getWXAppSupportAPI() >= VERSION_FILEPROVIDER_PATH;
    }

    private static final int VERSION_FILEPROVIDER_PATH = 0x27000D00;

    /**
     * 分享文件到微信
     *
     * @param filePath 文件的真实路径
     * @return
     */
    public static boolean shareFileToWeChat(String filePath, String fileName) {
        // 初始化一个 WXFileObject 对象
        WXFileObject fileObj = new WXFileObject();

        // When the installed WeChat passes that check and the OS is API 24 or later, filePath gets
        // a granted FileProvider content URI string instead of the raw path. For a missing file
        // getFileShareUri returns null, and that null is sent as the path.
        if (MediaUtils2.isWeChatApiSupported(JFTBaseApplication.instance) && MediaUtils2.isApiAtLeastN()) {
            fileObj.filePath = MediaUtils2.getFileShareUri(JFTBaseApplication.instance, new File(filePath));
        } else {
            fileObj.filePath = filePath;
        }

        // 用 WXFileObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(fileObj);
        //设置标题
        msg.title = fileName;
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is the current time in milliseconds, so two requests made within
        // the same millisecond share it.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession; //发送到聊天界面——WXSceneSession; 发送到朋友圈——WXSceneTimeline; 添加到微信收藏——WXSceneFavorite
        // 调用api接口，发送数据到微信
        return JFTBaseApplication.instance.getWxApi().sendReq(req);
    }

    public static final String WECHAT_PACKAGE_NAME = "com.tencent.mm";

    public static void copyUrlToClipboard(Context context, String text) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        Uri uri = Uri.parse(text);
        // Stores the text as a URI clip labelled "URL" rather than as plain text. Uri.parse
        // accepts any string, so a malformed URL is still stored.
        cmb.setPrimaryClip(ClipData.newUri(context.getContentResolver(), "URL", uri));
    }

    public static boolean isPointInPolygon(Point point, List<Point> pts) {

        // Casts a ray towards +x and counts the edges whose crossing with the horizontal line
        // through the point lies strictly to its right; an odd count means inside. An empty list
        // skips the loop and returns false.
        int N = pts.size();
        int intersectCount = 0;//cross points count of x
        Point p1, p2;//neighbour bound vertices
        Point p = point; //当前点

        for (int i = 0; i < N; ++i) {//check all edges
            p1 = pts.get(i);
            p2 = pts.get((i + 1) % N);
            // 水平边或水平射线不经过该边时跳过
            if (p1.y == p2.y || p.y < Math.min(p1.y, p2.y) || p.y >= Math.max(p1.y, p2.y)) {
                // Horizontal edges are skipped, which also keeps the division below away from
                // zero. The half-open range min ≤ p.y < max counts a vertex shared by two edges
                // only once.
                continue;
            }
            // 水平射线与边交点的x坐标
            double xinters = (p.y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y) + p1.x;
            // Example: square (0,0),(2,0),(2,2),(0,2) and p = (1,1). The right edge crosses at x =
            // 2 > 1 and the left edge at x = 0, so the count is 1 and p is inside. A point exactly
            // on an edge to its right gives xinters == p.x and is not counted.
            if (xinters > p.x) {
                ++intersectCount;
            }
        }

        if (intersectCount % 2 == 0) {//偶数在多边形外
            return false;
        } else { //单数在多边形内
            return true;
        }
    }
}
