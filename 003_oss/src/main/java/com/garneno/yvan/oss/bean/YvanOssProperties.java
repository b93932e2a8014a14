/*
 * Root settings bound from yvan.oss; type picks the backend in the auto-configuration, while
 * region and awsconfig set up the S3 clients.
 */
package com.garneno.yvan.oss.bean;

import com.garneno.yvan.oss.constant.OssType;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "yvan.oss")
@Data
public class YvanOssProperties {

	/** 地区 **/
	private String region;
	
	/** oss类型 **/
	private OssType type; //aws、ali
	
	/** -- ffmpegPath --**/
	private String ffmpegPath;
	

	
	private AWSConfig awsconfig;
	
	private ALIConfig aliconfig;
	
	private HuaWeiConfig huaWeiConfig;

	
}
