/*
 * Spring configuration that builds the single OssService bean from the bound yvan.oss settings,
 * choosing the storage backend by the configured type. For the AWS type it makes two S3 clients
 * from the same builder setup, one with path-style access, and wraps them together with the nested
 * AWS settings, the M3u8 settings and new IdFactory and M3u8Utils objects. For the ALI type it
 * makes an Alibaba Cloud API client and an OSS client from the separately bound aliyun settings.
 * The factory methods are called directly from ossService, so the clients they build are not beans
 * of their own.
 */
package com.garneno.yvan.oss;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.profile.DefaultProfile;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.util.StringUtils;
import com.garneno.yvan.oss.bean.ALIConfig;
import com.garneno.yvan.oss.bean.AWSConfig;
import com.garneno.yvan.oss.bean.M3u8Config;
import com.garneno.yvan.oss.bean.YvanOssProperties;
import com.garneno.yvan.oss.constant.OssType;
import com.garneno.yvan.oss.service.OssService;
import com.garneno.yvan.oss.service.impl.ALIOssServiceImpl;
import com.garneno.yvan.oss.service.impl.AWSOssServiceImpl;
import com.garneno.yvan.oss.util.component.IdFactory;
import com.garneno.yvan.oss.util.component.M3u8Utils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
@EnableConfigurationProperties({YvanOssProperties.class, M3u8Config.class, AWSConfig.class, ALIConfig.class})
public class YvanOssAutoConfiguration {

	@Autowired
	private YvanOssProperties properties;
	
	@Autowired
	private M3u8Config m3u8Config;
	
	@Autowired
	private ALIConfig aliConfig;
	
	@Autowired
	private Environment env;
	
	// Fallback region: the signing region when only an endpoint is set, and the client region when
	// neither endpoint nor region is set.
	private static final String CN_NORTHWEST_1 = "cn-northwest-1";
	
	@Bean
	public OssService ossService() {
		if(properties.getType().equals(OssType.AWS)) {
			// Each client call gets a fresh builder, so the path-style flag set for the second
			// client cannot leak into the first.
			return awsOssService(amazonS3(), pathStyleAccessEnabledAmazonS3());
		} else if(properties.getType().equals(OssType.ALI))
			return aliOssService();
		// For any type other than AWS or ALI the bean is null.
		return null;
	}
	
	public AWSOssServiceImpl awsOssService(AmazonS3 amazonS3
			, @Qualifier("pathStyleAccessEnabledAmazonS3") AmazonS3 pathStyleAccessEnabledAmazonS3) {
		return new AWSOssServiceImpl(
				amazonS3,
				pathStyleAccessEnabledAmazonS3,
				properties.getAwsconfig(),
				m3u8Config,
				new IdFactory(),
				new M3u8Utils(m3u8Config)
				);
	}

	/**
	 * 此amazonS3，PathStyle是false
	 */
	public AmazonS3 amazonS3() {
		AmazonS3ClientBuilder builder = getBaseAmazonS3ClientBuilder();
		return builder.build();
	}

	/**
	 * 此amazonS3，PathStyle是true
	 */
	public AmazonS3 pathStyleAccessEnabledAmazonS3() {
		AmazonS3ClientBuilder builder = getBaseAmazonS3ClientBuilder();
		// Path-style puts the bucket name in the URL path instead of the host name.
		builder.setPathStyleAccessEnabled(true);
		return builder.build();
	}

	private AmazonS3ClientBuilder getBaseAmazonS3ClientBuilder() {
		AmazonS3ClientBuilder builder = AmazonS3ClientBuilder.standard();
		// Static credentials are set only when an access key is given; otherwise the builder keeps
		// the SDK's default credential lookup.
		if (!StringUtils.isNullOrEmpty(properties.getAwsconfig().getAccessKey())) {
			BasicAWSCredentials awsCredentials = new BasicAWSCredentials(
					properties.getAwsconfig().getAccessKey(),
					properties.getAwsconfig().getSecretKey()
			);
			builder = builder.withCredentials(new AWSStaticCredentialsProvider(awsCredentials));
		}

		if (!StringUtils.isNullOrEmpty(properties.getAwsconfig().getEndpoint())) {
			// An explicit endpoint takes the place of withRegion, and the region here is only the
			// signing region; for example, an endpoint with an empty region signs as
			// cn-northwest-1.
			builder = builder.withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(properties.getAwsconfig().getEndpoint(),
					StringUtils.isNullOrEmpty(properties.getRegion()) ? CN_NORTHWEST_1 : properties.getRegion()));
		} else if (!StringUtils.isNullOrEmpty(properties.getRegion())) {
			builder = builder.withRegion(properties.getRegion());
		} else {
			builder = builder.withRegion(CN_NORTHWEST_1);
		}
		return builder;
	}
	
	public ALIOssServiceImpl aliOssService() {
		DefaultAcsClient acsClient = new DefaultAcsClient(
				DefaultProfile.getProfile(
						aliConfig.getRegionId()
						, aliConfig.getAccessKeyId()
						, aliConfig.getAccessKeySecret()));
		// The OSS client goes to ossEndpoint, while the API client above takes only the region
		// from its profile.
		OSS ossClient = new OSSClientBuilder().build(aliConfig.getOssEndpoint(), aliConfig.getAccessKeyId(), aliConfig.getAccessKeySecret());
		return new ALIOssServiceImpl(acsClient, ossClient, aliConfig);
	}

	
}
