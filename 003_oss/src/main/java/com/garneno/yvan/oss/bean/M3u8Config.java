/*
 * Settings bound from yvan.m3u8 for the ffmpeg path, temporary directory and HLS interval, handed
 * to the AWS service and M3u8Utils.
 */
package com.garneno.yvan.oss.bean;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "yvan.m3u8")
@Data
public class M3u8Config {

	/** /usr/local/bin/ffmpeg **/
	private String ffmpegPath;
	
	/** 保存m3u8和ts文件的临时目录 **/
	private String workTmpPath; 
	
	/** -- 间 隔 时 间 -- **/
	private String hlsTime;
	
}
