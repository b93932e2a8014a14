/*
 * Serves the storage interface from an Alibaba Cloud OSS client plus a config object that supplies
 * the default bucket name and the endpoint. Shorter overloads fill in null, false or the
 * configured bucket and call the next longer overload of the same name, so the real work sits in a
 * few methods: single-file upload, download through an object stream, per-key delete, marker-paged
 * listing and presigned GET URLs. Upload answers with URLs that getFullUrl builds from bucket,
 * endpoint host and object key. The injected clients and config are held in final fields, and no
 * other state is kept.
 */
package com.garneno.yvan.oss.service.impl;

import com.aliyun.oss.HttpMethod;
import com.aliyun.oss.OSS;
import com.aliyun.oss.model.GeneratePresignedUrlRequest;
import com.aliyun.oss.model.ListObjectsRequest;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.OSSObjectSummary;
import com.aliyun.oss.model.ObjectListing;
import com.aliyuncs.DefaultAcsClient;
import com.garneno.yvan.oss.bean.ALIConfig;
import com.garneno.yvan.oss.callback.ProgressCallback;
import com.garneno.yvan.oss.service.OssService;
import com.garneno.yvan.oss.util.ByteUtils;
import com.garneno.yvan.oss.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 *  阿里的oss云存储实现
 */
public class ALIOssServiceImpl implements OssService{

	/**
	 * Used by delete to log each key after its delete call returns.
	 */
	private static final Logger log = LoggerFactory.getLogger(ALIOssServiceImpl.class);
	/**
	 * 阿里云API客户端
	 */
	private final DefaultAcsClient acsClient;
	/**
	 * 提供存储云端存储客户端参数
	 */
	private final OSS ossClient;
	/**
	 * 读取阿里云相关配置
	 */
	private final ALIConfig aliConfig;


	/**
	 * The collaborators are stored as given; ossClient and aliConfig are read later by the
	 * transfer, listing and signing methods.
	 */
	public ALIOssServiceImpl(final DefaultAcsClient acsClient, final OSS ossClient,
			final ALIConfig aliConfig)
	{
		super();
		this.acsClient = acsClient;
		this.ossClient = ossClient;
		this.aliConfig = aliConfig;
	}


	/**
	 * Start of the downloadFile chain: each overload adds one default (null bucket, null callback,
	 * async false, decrypted false) and delegates; the null bucket becomes the configured bucket
	 * inside downloadFileStream.
	 */
	@Override
	public void downloadFile(String key, String downloadPath) {
		downloadFile(key, downloadPath, null);
	}

	@Override
	public void downloadFile(String key, String downloadPath, String bucketName) {
		downloadFile(key, downloadPath, bucketName, null);
	}

	@Override
	public void downloadFile(String key, String downloadPath, String bucketName, ProgressCallback callback) {
		downloadFile(key, downloadPath, bucketName, callback, false);
	}

	@Override
	public void downloadFile(String key, String downloadPath, String bucketName, ProgressCallback callback, boolean async) {
		downloadFile(key, downloadPath, bucketName, callback, async, false);
	}

	@Override
	public void downloadFile(String key, String downloadPath, String bucketName, ProgressCallback callback, boolean async, boolean decrypted) {
		// The object stream is opened before the try so that try-with-resources closes it once its
		// bytes are copied, even if the write fails.
		InputStream in = downloadFileStream(key, bucketName);
		// downloadPath is used as the target file path exactly as passed.
		File file = new File(downloadPath);
		try (in) {
			// The whole object is read into memory before writing, so memory use grows with object
			// size.
			byte []  bytes = ByteUtils.toByteArray(in);
			FileUtils.writeByteArrayToFile(file, bytes);
		} catch (IOException e) {
			// The interface declares no checked exceptions, so IOException is rethrown unchecked
			// with its message and cause kept.
			throw new RuntimeException(e.getMessage(), e);
		}

	}

	@Override
	public InputStream downloadFileStream(String key,String bucketName) {
		return downloadFileStream(key,bucketName,false);
	}

	@Override
	public InputStream downloadFileStream(String key, String bucketName, boolean decrypted) {
		// A null or empty bucket falls back to the configured bucket; the other two-argument
		// download overloads reach this with null.
		if (bucketName == null || bucketName.isEmpty()) {
			bucketName=aliConfig.getBucketName();
		}
		OSSObject ossObject = ossClient.getObject(bucketName, key);
		// The caller owns the returned stream and must close it; downloadFile does this through
		// its try block.
		return ossObject.getObjectContent();
	}

	@Override
	public void downloadDir(String key, String downloadDirPath) {
			throw new NotImplementedException();
	}

	@Override
	public void downloadDir(String key, String downloadDirPath, String bucketName) {
		throw new NotImplementedException();
	}

	@Override
	public void downloadDir(String key, String downloadDirPath, String bucketName, ProgressCallback callback) {
		throw new NotImplementedException();
	}

	@Override
	public void downloadDir(String key, String downloadDirPath, String bucketName, ProgressCallback callback, boolean async) {
		throw new NotImplementedException();
	}

	@Override
	public void downloadDir(String key, String downloadDirPath, String bucketName, ProgressCallback callback, boolean async, boolean decrypted) {
		throw new NotImplementedException();
	}

	/**
	 * Start of the upload chain: defaults are null bucket, null callback and async false before
	 * reaching the full overload.
	 */
	@Override
	public List<String> upload(File file, String uploadPath) {
		return upload(file, uploadPath, null);
	}

	@Override
	public List<String> upload(File file, String uploadPath, String bucketName) {
		return upload(file, uploadPath, bucketName, null);
	}

	@Override
	public List<String> upload(File file, String uploadPath, String bucketName, ProgressCallback callback) {
		return upload(file, uploadPath, bucketName, callback, false);
	}

	@Override
	public List<String> upload(File file, String uploadPath, String bucketName,
			ProgressCallback callback, boolean async) {
		// Same fallback as downloads: null or empty bucket means the configured bucket.
		if (bucketName == null || bucketName.isEmpty()) {
			bucketName=aliConfig.getBucketName();
		}
		// Normalising the path lets the key be formed by plain concatenation: null becomes "", and
		// "img/cars" becomes "img/cars/", so a.png is stored as "img/cars/a.png"; an empty path
		// stores it as "a.png".
		if (uploadPath ==null) {
			uploadPath ="";
		}
		if (uploadPath.length() > 0 && !uploadPath.endsWith("/")) {
			uploadPath +="/";
		}
		List<String> urlList = new LinkedList<>();
		// A directory is not uploaded and yields an empty list; a plain file yields a list with
		// one URL.
		if (!file.isDirectory()) {
			// The key is path plus file name, so a second upload of the same name to the same path
			// targets the same key.
			ossClient.putObject(bucketName, uploadPath + file.getName(), file);
			urlList.add(getFullUrl(bucketName, uploadPath + file.getName()));
		}
		return urlList;
	}

	@Override
	public List<String> uploadEncrypt(File file, String uploadPath) {
		throw new NotImplementedException();
	}

	@Override
	public List<String> uploadEncrypt(File file, String uploadPath, String bucketName) {
		throw new NotImplementedException();
	}

	@Override
	public List<String> uploadEncrypt(File file, String uploadPath, String bucketName, ProgressCallback callback) {
		throw new NotImplementedException();
	}

	@Override
	public List<String> uploadEncrypt(File file, String uploadPath, String bucketName, ProgressCallback callback, boolean async) {
		throw new NotImplementedException();
	}

	@Override
	public List<String> uploadVideo(File file, String uploadPath) {
		return null;
	}

	@Override
	public List<String> uploadVideo(File file, String uploadPath, String bucketName) {
		return null;
	}

	@Override
	public List<String> uploadVideo(File file, String uploadPath, String bucketName, ProgressCallback callback) {
		return null;
	}

	@Override
	public List<String> uploadVideo(File file, String uploadPath, String bucketName, ProgressCallback callback, boolean async) {
		return null;
	}

	@Override
	public String uploadByMultipartFile(MultipartFile file, String uploadPath) throws Exception {
		throw new NotImplementedException();
	}

	@Override
	public List<String> multiUploadByMultipartFile(MultipartFile[] files, String uploadPath) throws Exception {
		throw new NotImplementedException();
	}

	@Override
	public List<String> uploadBatch(List<File> files, String uploadPath) {
		throw new NotImplementedException();
	}

	@Override
	public List<String> uploadBatch(List<File> files, String uploadPath, String bucketName) {
		throw new NotImplementedException();
	}

	@Override
	public List<String> uploadBatch(List<File> files, String uploadPath, String bucketName, ProgressCallback callback) {
		throw new NotImplementedException();
	}

	@Override
	public List<String> uploadBatch(List<File> files, String uploadPath, String bucketName, ProgressCallback callback, boolean async) {
		throw new NotImplementedException();
	}

	@Override
	public List<String> uploadBatch(List<File> files, String uploadPath, String bucketName, ProgressCallback callback, boolean async, boolean encrypted) {
		throw new NotImplementedException();
	}



	@Override
	public void delete(String fileKey) {
		// Uses the configured bucket; the two-argument form passes its bucket through with no
		// empty-name fallback.
		delete(fileKey, aliConfig.getBucketName());
	}

	@Override
	public void delete(String fileKey, String bucketName) {
		ossClient.deleteObject(bucketName, fileKey);
		// Logged only after deleteObject returns without throwing.
		log.info("删除"+bucketName+"下的文件"+fileKey+"成功");

	}

	@Override
	public void deleteBatch(List<String> fileKeys) {
		deleteBatch(fileKeys, aliConfig.getBucketName());
	}

	@Override
	public void deleteBatch(List<String> fileKeys, String bucketName) {
		// One delete request per key, in list order; if one throws, the remaining keys are not
		// attempted and earlier ones stay deleted.
		fileKeys.forEach(f -> delete(f,bucketName));
	}

	@Override
	public List<String> listFiles() {
		return listFiles(aliConfig.getBucketName());
	}

	@Override
	public List<String> listFiles(String bucketName) {
		// Passes null as the prefix to the paged listing.
		return listFiles(bucketName, null);
	}

	@Override
	public List<String> listFiles(String bucketName, String prefix) {
		ListObjectsRequest request = new ListObjectsRequest(bucketName).withPrefix(prefix);
		List<String> keys = new LinkedList<>();
		ObjectListing objectListing;
		// Each request returns one page; the next marker is stored on the same request so the
		// following call resumes after the last key, and the loop ends when a page is not
		// truncated. An empty result still makes exactly one request.
		do {
			objectListing = ossClient.listObjects(request);
			List<OSSObjectSummary> objectSummary = objectListing.getObjectSummaries();
			// Only the object keys are collected, appended in the order the pages arrive.
			keys.addAll(objectSummary.stream().map(OSSObjectSummary::getKey).collect(Collectors.toList()));
			request.setMarker(objectListing.getNextMarker());
		} while (objectListing.isTruncated());
		return keys;
	}

	@Override
	public URL preSignFileUrl(String fileKey) {
		// expTimeMillis here is the interface constant 1000L * 60, so the default link lasts 60000
		// ms, one minute.
		return preSignFileUrl(fileKey,expTimeMillis);
	}

	@Override
	public URL preSignFileUrl(String fileKey, long expTimeMillis) {
		// Signs against the configured bucket.
		return preSignFileUrl(aliConfig.getBucketName(),fileKey,expTimeMillis);
	}

	@Override
	public URL preSignFileUrl(String bucketName, String fileKey, long expTimeMillis) {
		return preSignFileUrl(bucketName,fileKey,expTimeMillis,false);
	}

	@Override
	public URL preSignFileUrl(String bucketName, String fileKey, long expTimeMillis, boolean pathStyleAccess) {

		// The signature covers a GET of this bucket and key only.
		GeneratePresignedUrlRequest req = new GeneratePresignedUrlRequest(bucketName, fileKey, HttpMethod.GET);

		// Expiry is absolute: the current time plus the given span, for example now + 60000 ms for
		// the default.
		Date expiration = new Date(System.currentTimeMillis() + expTimeMillis);
		req.setExpiration(expiration);
		return ossClient.generatePresignedUrl(req);
	}

	private String getFullUrl(String bucketName, String key) {
		return String.format("%s%s.%s/%s", "https://",
				bucketName, aliConfig.getOssEndpoint().replaceFirst("^https?://",""), key);
	}

	@Override
	public String uploadAsStream(InputStream in, String fileName, String uploadPath) {
		throw new NotImplementedException();
	}

	@Override
	public String uploadAsStream(InputStream in, String fileName, String uploadPath, String bucketName, ProgressCallback callback, boolean async) {
		throw new NotImplementedException();
	}

	@Override
	public String uploadAsStream(InputStream in, String fileName, String uploadPath, boolean redefineName) {
		throw new NotImplementedException();
	}

	@Override
	public String uploadAsStream(InputStream in, String fileName, String uploadPath, String bucketName, boolean redefineName) {
		throw new NotImplementedException();
	}

	@Override
	public String uploadAsStream(InputStream in, String fileName, String uploadPath, String bucketName,
			ProgressCallback callback, boolean redefineName, boolean async) {
		throw new NotImplementedException();
	}


}
