package com.garneno.yvan.oss.bean;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 华为相关oss参数
 */
@ConfigurationProperties(prefix = "yvan.oss.huawei-config")
@Data
public class HuaWeiConfig {
	/**
	 * AK
	 */
	private String ak;
	/**
	 * SK
	 */
	private String sk;
	/**
	 * endPoint
	 */
	private String endPoint;
	/**
	 * 可授权的bucket name
	 */
	private String bucketName;
}
