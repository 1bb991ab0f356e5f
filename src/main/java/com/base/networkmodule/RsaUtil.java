/*
 * Encrypts bytes with an RSA public key given as Base64 X.509 text, using PKCS#1 v1.5 padding, by
 * encrypting the input in pieces and concatenating each piece's ciphertext.
 */
package com.base.networkmodule;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

    public static byte[] encryptByPublicKey(byte[] plainTextData, String key) throws Exception{
        byte[] keyBytes = Base64Codec.decode(key);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        int inputLen = plainTextData.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        while (inputLen - offSet > 0) {
            // 117 is the most PKCS#1 v1.5 can take with a 1024-bit key, 128 bytes minus 11 of
            // padding; a 300-byte input is split into 117, 117 and 66 bytes and yields three
            // ciphertext blocks.
            if (inputLen - offSet > 117) {
                cache = cipher.doFinal(plainTextData, offSet, 117);
            } else {
                cache = cipher.doFinal(plainTextData, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            // The next offset is derived from the count of pieces done, so after two pieces it is
            // 234.
            offSet = i * 117;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        return  encryptedData;
    }
}
