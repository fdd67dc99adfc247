package com.dalvonix.commandlink.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) of the IM content with the key from the IM login; the cipher text is
 * Base64. Without a key (before the IM login) the text passes unchanged.
 */
public class DESCoderUtils {
    private static final String ALGORITHM = "DES";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static Cipher cipher(int mode, byte[] key) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, factory.generateSecret(new DESKeySpec(key)));
        return cipher;
    }

    public static String encryptToString(String data, byte[] key) throws Exception {
        if (data == null) return "";
        if (key == null || key.length == 0) return data;
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(UTF8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decryptToString(String data, byte[] key) throws Exception {
        if (data == null) return "";
        if (key == null || key.length == 0) return data;
        byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(out, UTF8);
    }
}
