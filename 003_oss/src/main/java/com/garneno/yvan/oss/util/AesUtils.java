/*
 * Encrypts a file's bytes with AES-GCM under a hex-encoded key and decrypts them back. encrypt
 * draws a fresh 12-byte IV from a shared SecureRandom and puts it in front of the ciphertext.
 * decrypt reads those first 12 bytes back as the IV, so it can only open input laid out the way
 * encrypt writes it. Both build a new Cipher per call through cipher(), so no cipher state is
 * shared between calls.
 */
package com.garneno.yvan.oss.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AES加解密（GCM，随机IV放在密文前面），密钥以16进制字符串保存
 */
public class AesUtils {

    private static final Logger logger = LoggerFactory.getLogger(AesUtils.class);

    private static final String AES = "AES";

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private static final int IV_LENGTH = 12;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 生成一个新的随机AES密钥
     *
     * @return 16进制密钥
     */
    public static String getHexKey() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(AES);
            // A 128-bit key is 16 bytes, which formats as 32 hex characters.
            keyGenerator.init(128);
            return HexFormat.of().formatHex(keyGenerator.generateKey().getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * 加密文件
     *
     * @param file   文件
     * @param hexKey 16进制密钥
     * @return 加密后的字节，失败时返回null
     */
    public static byte[] encrypt(File file, String hexKey) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, hexKey, iv).doFinal(Files.readAllBytes(file.toPath()));
            // The layout is the IV, then the ciphertext with its 16-byte tag: a 10-byte file
            // becomes 12 + 10 + 16 = 38 bytes.
            byte[] bytes = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, bytes, IV_LENGTH, encrypted.length);
            return bytes;
        } catch (IOException | GeneralSecurityException e) {
            logger.error(e.getMessage(), e);
            // Read and cipher failures are logged and turned into null, so callers have to check
            // for null; decrypt throws instead.
            return null;
        }
    }

    /**
     * 解密
     *
     * @param bytes  加密的字节
     * @param hexKey 16进制密钥
     * @return 解密后的字节
     */
    public static byte[] decrypt(byte[] bytes, String hexKey) {
        try {
            // A wrong key or altered bytes fail the GCM tag check and come out as
            // IllegalStateException.
            return cipher(Cipher.DECRYPT_MODE, hexKey, Arrays.copyOf(bytes, IV_LENGTH)).doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static Cipher cipher(int mode, String hexKey, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The 128 is the GCM tag length in bits; parseHex rejects an odd-length or non-hex key
        // with IllegalArgumentException.
        cipher.init(mode, new SecretKeySpec(HexFormat.of().parseHex(hexKey), AES), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
