/*
 * Static helpers for random letter strings and MD5 digests. md5Hex renders the 16-byte digest as
 * 32 lowercase hex characters, and the two 16-character variants take the middle of that string.
 * All three return null when hashing fails.
 */
package com.aldatro.video.utils;

import com.base.basetoolutilsmodule.log.LogUtils;

import java.security.MessageDigest;
import java.util.Random;

public class HashUtils {
    private static final String TAG = "x0";
    /**
     * 获取所需长度的随机字母字符串
     */
    public static String generateRandomString(int length) {
        // The pool has 52 ASCII letters, and each position is picked independently. A length of 0
        // or below skips the loop and gives an empty string.
        char[] str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        Random rd = new Random();
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < length; i++) {
            sb.append(str[rd.nextInt(str.length)]);
        }
        return sb.toString();
    }

    public static String md5Upper16(String value){
        String md5Hex = md5Hex(value);
        if(null != md5Hex){
            // Takes characters 8 to 23 of the 32-character hex string, which are the middle 8
            // digest bytes, and uppercases them.
            return md5Hex.toUpperCase().substring(8, 24);
        }
        return md5Hex;
    }

    public static String md5Lower16(String value){
        String md5Hex = md5Hex(value);
        if(null != md5Hex){
            return md5Hex.substring(8, 24);
        }
        return md5Hex;
    }

    public static String md5Hex(String value){
        String md5Hex = null;
        try{
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset. A null value throws here; the exception
            // is caught and logged, so the method returns null.
            byte[] bytes = digest.digest(value.getBytes());
            StringBuffer sb = new StringBuffer();
            for(byte b:bytes){
                // 0 - 255
                int i = b&0xFF;
                // 不足两位 补0
                if(i<0x10){
                    sb.append(0);
                }
                // 转成16进制的字符串 a -> 0x61
                sb.append(Integer.toHexString(i));
            }
            //16进制的字符串
            md5Hex = sb.toString();
        }catch (Exception e){
            LogUtils.error(TAG,e);
        }
        return md5Hex;
    }
}
