package com.garneno.yvan.oss.config;

/**
 *
 * 阿里云目前没有适配oss接口
 */
public class ALIConfig {

}
