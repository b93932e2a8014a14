package com.garneno.yvan.oss.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AES加解密，密钥以16进制字符串保存
 */
public class AesUtils {

    private static final Logger logger = LoggerFactory.getLogger(AesUtils.class);

    private static final String AES = "AES";

    /**
     * 生成一个新的随机AES密钥
     *
     * @return 16进制密钥
     */
    public static String getHexKey() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(AES);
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
            return cipher(Cipher.ENCRYPT_MODE, hexKey).doFinal(Files.readAllBytes(file.toPath()));
        } catch (IOException | GeneralSecurityException e) {
            logger.error(e.getMessage(), e);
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
            return cipher(Cipher.DECRYPT_MODE, hexKey).doFinal(bytes);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static Cipher cipher(int mode, String hexKey) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(mode, new SecretKeySpec(HexFormat.of().parseHex(hexKey), AES));
        return cipher;
    }
}
