/*
 * Alibaba Cloud settings bound from yvan.oss.aliconfig, with defaults for the STS and OSS
 * endpoints and the region; the access key pair has no default and feeds both clients built in the
 * auto-configuration.
 */
package com.garneno.yvan.oss.bean;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 阿里相关oss参数
 */
@ConfigurationProperties(prefix = "yvan.oss.aliconfig")
@Data
public class ALIConfig {
	/**
	 * sts endpoint
	 */
	private String stsEndpoint = "https://sts.aliyuncs.com";
	/**
	 * oss endpoint
	 */
	private String ossEndpoint = "http://oss-cn-hangzhou.aliyuncs.com";
	/**
	 * az访问KeyId
	 */
	private String accessKeyId;
	/**
	 * az访问KeySecret
	 */
	private String accessKeySecret;
	/**
	 * region id，例如：华东1:cn-hangzhou
	 */
	private String regionId = "cn-hangzhou";
	/**
	 * 公共bucket name
	 */
	private String publicBucketName;
	/**
	 * 可授权的bucket name
	 */
	private String bucketName;
	
	private String communityBucketName;
		
}
