/*
 * Builds a Triple DES cipher in CBC mode with PKCS5 padding from a text password whose MD5 digest
 * supplies the key.
 */
package ru.soldetor.fct.schools.util;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherGenerator {

    public static Cipher createTripleDes(int mode, String key, byte[] iv) throws UnsupportedEncodingException, GeneralSecurityException {
        MessageDigest md = MessageDigest.getInstance("md5");
        // MD5 yields 16 bytes; copyOf pads them to the 24 bytes DESede expects before the loop
        // fills the tail.
        byte[] digestOfPassword = md.digest(key.getBytes("utf-8"));
        byte[] keyBytes = Arrays.copyOf(digestOfPassword, 24);
        // the 16-byte digest is extended to a 24-byte key by repeating its first 8 bytes
        for (int j = 0, k = 16; j < 8;) {
            keyBytes[k++] = keyBytes[j++];
        }

        SecretKey secretKey = new SecretKeySpec(keyBytes, "DESede");
        // The IV must be 8 bytes, the DES block size, or init throws.
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(mode, secretKey, ivSpec);
        
        return cipher;
    }
    
}
