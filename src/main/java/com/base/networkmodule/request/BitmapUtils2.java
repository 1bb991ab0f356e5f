package com.base.networkmodule.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils2 {
    public static boolean compressImage(String filePath, int maxFileSize, String targetPath) {
        Bitmap bitmap = decodeSampledBitmap(filePath, 1024, 720);
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.toByteArray().length > maxFileSize * 1024 && quality > 0) {
            quality = Math.max(quality - getQualityStep(baos.toByteArray().length / 1024), 0);
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        try {
            FileOutputStream fos = new FileOutputStream(new File(targetPath));
            try {
                fos.write(baos.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap.recycle();
            return false;
        }
        bitmap.recycle();
        return true;
    }

    private static int getQualityStep(int fileSizeKb) {
        if (fileSizeKb > 1000) {
            return 60;
        } else if (fileSizeKb > 750) {
            return 40;
        } else if (fileSizeKb > 500) {
            return 20;
        } else {
            return 10;
        }
    }

    private static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = width / reqWidth > height / reqHeight ? height / reqHeight : width / reqWidth;
        options.inSampleSize = inSampleSize >= 1 ? inSampleSize : 1;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        return rotateBitmapWithRecycle(bitmap, degree, true);
    }

    public static Bitmap rotateBitmapWithRecycle(Bitmap bitmap, float degree, boolean recycle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap resultBitmap = null;
        try {
            resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError ignored) {
        }
        if (resultBitmap == null) {
            resultBitmap = bitmap;
        }
        if (recycle && bitmap != resultBitmap) {
            bitmap.recycle();
        }
        return resultBitmap;
    }

    public static File saveBitmapAsPng(Bitmap bitmap, String outputPath) {
        if (bitmap == null) return null;
        File file = new File(outputPath);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        int quality = 95;
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            bitmap.compress(format, quality, stream);
            stream.flush();
            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ignored) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignoredClose) {
                }
            }
        }
        return file;
    }

    public static Bitmap scaleBitmap(Bitmap origin, float ratio, boolean recycle) {
        if (origin == null) return null;
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(ratio, ratio);
        Bitmap newBitmap = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        if (newBitmap.equals(origin)) {
            return newBitmap;
        }
        if (recycle) {
            origin.recycle();
        }
        return newBitmap;
    }
}
