/*
 * Encrypts bytes with AES in ECB mode. A 10-byte key gets six zero bytes appended, and 20 bytes of
 * data come out as 32 after PKCS5 padding.
 */
package com.mivaria.operate.support.security;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    /** AES/ECB/PKCS5Padding; the key bytes are zero-padded or truncated to 16 bytes (AES-128). */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
        return cipher.doFinal(data);
    }
}
