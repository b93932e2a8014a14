package com.garneno.yvan.oss.bean;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * AWS S3相关oss参数
 */
@ConfigurationProperties(prefix = "yvan.oss.awsconfig")
@Data
public class AWSConfig {
	/**
	 * 访问key
	 */
	private String accessKey;
	/**
	 * 访问secret
	 */
	private String secretKey;
	/**
	 * 默认bucket name
	 */
	private String bucketName;
	/**
	 * S3 endpoint，例如：http://127.0.0.1:9000，不配置时按region访问AWS
	 */
	private String endpoint;
}
