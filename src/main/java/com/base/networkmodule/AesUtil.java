/*
 * AES-encrypts and decrypts strings in ECB mode with PKCS7 padding, moving through Base64Codec
 * between ciphertext bytes and text. The string methods convert between UTF-8 text and bytes, the
 * byte methods register the BouncyCastle provider and run the cipher, and buildKeySpec fits any
 * key string to 32 characters. The two default-key methods get their key by passing an encoded
 * literal through BitCodec.encodeGroups and then decodeBits. The static initializer runs before
 * any of these, and class loading fails if the AES key-length limit cannot be raised to at least
 * 256 bits.
 */
package com.base.networkmodule;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.security.Security;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 封装AES加解密工具库
 */

public class AesUtil {

    /**
     * Uses the same encoded literal as encryptWithDefaultKey, so text encrypted there decrypts
     * here.
     */
    public static String decryptWithDefaultKey(String encrypted){
        return decryptString(encrypted, BitCodec.decodeBits(BitCodec.encodeGroups("LABYLLLXABYLLLLALYCDZXLLLLLZLABYCDZXLLLCLLLALYLLLXLLLCDZLALYLDZXLLYLDZXALLLDLXLBLLLLXALLCLZXLBLLDZXALYLLLXLBLCDLXALYCLZXLBYLLZXABLLLZLABLLDZXABLLDZLABLCDLXABLCDLLABYLLZXABYLLZLALLCLLXLLLLDLLALLCDLXLLLCLZLALYLLZXLLYLLLXLLLLLL")));
    }

    /**
     * Pads with '0' characters or cuts to 32 characters, so "abc" becomes "abc" followed by 29
     * zeros and a null key becomes 32 zeros; characters outside ASCII take more than one UTF-8
     * byte, so the byte length can then exceed 32.
     */
    private static SecretKeySpec buildKeySpec(String key) {
        String secretKey = key == null ? "" : key;
        StringBuffer sb = new StringBuffer(32);
        sb.append(secretKey);
        while (sb.length() < 32) {
            sb.append("0");
        }
        if (sb.length() > 32) {
            sb.setLength(32);
        }
        byte[] secretKeyBytes = null;
        try {
            secretKeyBytes = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return new SecretKeySpec(secretKeyBytes, "AES");
    }

    /**
     * An empty key or empty input returns the input as is; null comes back only when decryption
     * fails.
     */
    public static String decryptString(String encrypted, String encryptKey) {
        // 判断Key是否为空或未密钥字段不解密
        if (TextUtils.isEmpty(encryptKey) || TextUtils.isEmpty(encrypted))
            return encrypted;
        if (TextUtils.isEmpty(encryptKey)) {
            return encrypted;
        }
        // The input is Base64-decoded first, and a null from decryptBytes is passed on as null.
        byte[] b = decryptBytes(Base64Codec.decode(encrypted), encryptKey);
        if (b == null) {
            return null;
        }
        String out = "";
        try {
            out = new String(b, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return out;
    }

    /**
     * Any exception, including bad padding from a wrong key, is caught and turns into null.
     */
    public static byte[] decryptBytes(byte[] input, String encryptKey) {
        try {
            // Security.addProvider does nothing when a provider of that name is already installed,
            // so repeated calls do not stack providers.
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
            SecretKeySpec skeySpec = buildKeySpec(encryptKey);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            return cipher.doFinal(input);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The key comes from the same literal as decryptWithDefaultKey.
     */
    public static String encryptWithDefaultKey(String input){
        return encryptString(input, BitCodec.decodeBits(BitCodec.encodeGroups("LABYLLLXABYLLLLALYCDZXLLLLLZLABYCDZXLLLCLLLALYLLLXLLLCDZLALYLDZXLLYLDZXALLLDLXLBLLLLXALLCLZXLBLLDZXALYLLLXLBLCDLXALYCLZXLBYLLZXABLLLZLABLLDZXABLLDZLABLCDLXABLCDLLABYLLZXABYLLZLALLCLLXLLLLDLLALLCDLXLLLCLZLALYLLZXLLYLLLXLLLLLL")));
    }

    /**
     * AES加密(ECB模式)
     */
    public static String encryptString(String input, String encryptKey) {
        // 判断Key是否为空或未密钥字段不加密
        if (TextUtils.isEmpty(encryptKey) || TextUtils.isEmpty(input))
            return input;
        byte[] b = null;
        try {
            // UTF-8 is always supported by the platform, so the catch below is not expected to
            // run.
            b = input.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // PKCS7 always adds 1 to 16 bytes, so a 5-byte input gives one 16-byte block and a 16-byte
        // input gives two before Base64 encoding.
        return Base64Codec.encode(encryptBytes(b, encryptKey));
    }

    /**
     * Works like decryptBytes, but prints the stack trace before returning null.
     */
    public static byte[] encryptBytes(byte[] input, String encryptKey) {
        try {
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
            SecretKeySpec skeySpec = buildKeySpec(encryptKey);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            return cipher.doFinal(input);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    static {
        try
        {
            // Below 256 bits the limit is raised by reflection: a CryptoAllPermissionCollection
            // with all_allowed set goes under "*" in a new CryptoPermissions, which then replaces
            // JceSecurityManager.defaultPolicy.
            if (Cipher.getMaxAllowedKeyLength("AES") < 256) {
                Class jceSecurity = Class.forName("javax.crypto.CryptoAllPermissionCollection");
                Constructor cons = jceSecurity.getDeclaredConstructor();
                cons.setAccessible(true);
                Object jceSecurityInstance = cons.newInstance();
                Field all_allowedField = jceSecurity.getDeclaredField("all_allowed");
                all_allowedField.setAccessible(true);
                all_allowedField.setBoolean(jceSecurityInstance, true);
                Class cryptoPermissions = Class.forName("javax.crypto.CryptoPermissions");
                cons = cryptoPermissions.getDeclaredConstructor();
                cons.setAccessible(true);
                Object cryptoPermissionInstance = cons.newInstance();
                Field perms = cryptoPermissions.getDeclaredField("perms");
                perms.setAccessible(true);
                ((Map)perms.get(cryptoPermissionInstance)).put("*", jceSecurityInstance);
                Class jceSecurityManager = Class.forName("javax.crypto.JceSecurityManager");
                Field defaultPolicy = jceSecurityManager.getDeclaredField("defaultPolicy");
                Field modifiersField = Field.class.getDeclaredField("modifiers");
                modifiersField.setAccessible(true);
                // The mask 0xFFFFFFEF clears bit 0x10, Modifier.FINAL, so the static final
                // defaultPolicy field can be reassigned two lines down.
                modifiersField.setInt(defaultPolicy, defaultPolicy.getModifiers() & 0xFFFFFFEF);
                defaultPolicy.setAccessible(true);
                defaultPolicy.set(null, cryptoPermissionInstance);
            }
        }
        catch (Exception e) {
            // Any reflection failure aborts class initialization, so every later use of AesUtil
            // fails as well.
            throw new RuntimeException("Failed manually overriding key-length permissions.", e);
        }
        int newMaxKeyLength;
        // The limit is read again to confirm the override; a value still below 256 also aborts
        // class loading.
        try { newMaxKeyLength = Cipher.getMaxAllowedKeyLength("AES");
        }
        catch (Exception e) { throw new RuntimeException("Failed manually overriding key-length permissions.", e);
        }
        if (newMaxKeyLength < 256) {
            throw new RuntimeException("Failed manually overriding key-length permissions.");
        }
    }
}
