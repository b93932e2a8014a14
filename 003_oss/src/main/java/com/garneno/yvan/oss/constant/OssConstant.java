package com.garneno.yvan.oss.constant;

/**
 *
 * yvan的常量类
 *
 */
public class OssConstant {
    //加解密文件需要用到key默认配置
    public static final String OSS_ENCRYPT_KEY="oss-encrypt-key";

}
