/*
 * Encrypts text with AES-CBC under a key and iv supplied by the caller and returns Base64 without
 * line breaks, or "" on any failure. createIv produces 16 alphanumeric characters, whose UTF-8
 * form is exactly the 16 bytes CBC needs for an iv.
 */
package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密（AES/CBC/PKCS5Padding，结果为不换行的 Base64）
 */
public final class AesUtil {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private AesUtil() {
    }

    /**
     * key 和 iv 取 UTF-8 字节；AES 不接受的 key（长度不是 16/24/32 字节）或其他错误时返回 ""
     */
    public static String encrypt(String content, String key, String iv) {
        try {
            // The key's UTF-8 byte count, not its character count, must be 16, 24 or 32, so
            // multi-byte characters change the length that counts.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            // The iv must also be 16 bytes; any other length makes init throw, which is caught and
            // turned into "".
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            // Padding always adds 1 to 16 bytes. Example: a 16-byte input gives 32 bytes of
            // ciphertext, which is 44 Base64 characters, and an empty input gives 16 bytes, which
            // is 24 characters.
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 16 位随机字母数字，用作 iv */
    public static String createIv() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            // Each character is drawn uniformly from the 62 letters and digits, all of which are
            // one byte in UTF-8.
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
