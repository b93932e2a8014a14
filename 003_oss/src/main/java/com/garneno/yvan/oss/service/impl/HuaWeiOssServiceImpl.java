package com.garneno.yvan.oss.service.impl;

import com.garneno.yvan.oss.bean.HuaWeiConfig;
import com.garneno.yvan.oss.callback.ProgressCallback;
import com.garneno.yvan.oss.service.OssService;
import com.garneno.yvan.oss.util.ByteUtils;
import com.garneno.yvan.oss.util.FileUtils;
import com.obs.services.ObsClient;
import com.obs.services.model.ObsObject;
import com.obs.services.model.PutObjectResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

public class HuaWeiOssServiceImpl implements OssService {

    private static final Logger log = LoggerFactory.getLogger(HuaWeiOssServiceImpl.class);

    //obs客户端
    private final ObsClient obsClient;
    //配置
    private final HuaWeiConfig huaWeiConfig;

    /**
     * 上传单个文件。
     *
     * @param file    上传的文件，File类型
     * @param uploadPath 上传的路径
     * @return url.
     */
    @Override
    public List<String> upload(final File file, final String uploadPath) {
        return upload(file, uploadPath, null);
    }

    /**
     * 上传单个文件。
     *
     * @param file    上传的文件，File类型
     * @param uploadPath 上传的路径
     * @return url.
     */
    @Override
    public List<String> upload(final File file, final String uploadPath, final String bucketName) {
        return upload(file, uploadPath, bucketName, null);
    }

    /**
     * 上传单个文件。
     *
     * @param file     上传的文件，File类型
     * @param uploadPath  上传的路径
     * @param callback 上传进度回调函数
     * @return url.
     */
    @Override
    public List<String> upload(final File file, final String uploadPath, final String bucketName, final ProgressCallback callback) {
        return upload(file, uploadPath, bucketName, callback, false);
    }

    /**
     * 上传单个文件。
     *
     * @param file     上传的文件，File类型
     * @param uploadPath  上传的路径
     * @param callback 上传进度回调函数
     * @param async    是否异步回调
     * @return url.
     */
    @Override
    public List<String> upload(final File file,
                               final String uploadPath,
                               String bucketName,
                               final ProgressCallback callback,
                               final boolean async) {
        //如果未指定 bucketName则使用配置中的bucketName
        if (bucketName == null || bucketName.isEmpty()) {
            bucketName = huaWeiConfig.getBucketName();
        }
        String dir = uploadPath;
        if (dir == null) {
            dir = "";
        }
        if (dir.length() > 0 && !dir.endsWith("/")) {
            dir += "/";
        }
        final List<String> urlList = new LinkedList<>();
        if (!file.isDirectory()) {
            //获取上传路径
            String key = getKeyString(file, dir);
            // 上传文件。
            final PutObjectResult putObjectResult = obsClient.putObject(bucketName, key, file);
            // 得到文件的外网访问路径。
            final String url = putObjectResult.getObjectUrl();
            urlList.add(url);
            //文件上传成功记录日志
            log.info("华为云OBS文件上传,BucketName:{},上传目录：{},生产的文件url:{}", bucketName, dir, url);
        }
        return urlList;
    }

    //文件上传路径
    private String getKeyString(File file, String dir) {
        String key;
        //如果dir不为空且不是以/结尾,就加上 /
        if (dir.isEmpty() || dir.endsWith("/")) {
            key = dir + file.getName();
        } else {
            key = dir + "/" + file.getName();
        }
        return key;
    }

    @Override
    public String uploadAsStream(InputStream in, String fileName, String uploadPath) {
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
    public String uploadAsStream(InputStream in, String fileName, String uploadPath, String bucketName, ProgressCallback callback, boolean redefineName) {
        throw new NotImplementedException();
    }

    @Override
    public String uploadAsStream(InputStream in, String fileName, String uploadPath, String bucketName, ProgressCallback callback, boolean redefineName, boolean async) {
        throw new NotImplementedException();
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
        throw new NotImplementedException();
    }

    @Override
    public List<String> uploadVideo(File file, String uploadPath, String bucketName) {
        throw new NotImplementedException();
    }

    @Override
    public List<String> uploadVideo(File file, String uploadPath, String bucketName, ProgressCallback callback) {
        throw new NotImplementedException();
    }

    @Override
    public List<String> uploadVideo(File file, String uploadPath, String bucketName, ProgressCallback callback, boolean async) {
        throw new NotImplementedException();
    }

    //上传文件 以 MultipartFile类型
    @Override
    public String uploadByMultipartFile(MultipartFile file, String uploadPath) throws Exception {
        throw new NotImplementedException();
    }

    //同时上传多个文件 以 MultipartFile数组类型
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
        InputStream in = downloadFileStream(key, bucketName);
        File file = new File(downloadPath);
        try (in) {
            byte[] bytes = ByteUtils.toByteArray(in);
            FileUtils.writeByteArrayToFile(file, bytes);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public InputStream downloadFileStream(String key, String bucketName) {
        return downloadFileStream(key, bucketName, false);
    }

    @Override
    public InputStream downloadFileStream(String key, String bucketName, boolean decrypted) {
        //如果未指定 bucketName则使用配置中的bucketName
        if (bucketName == null || bucketName.isEmpty()) {
            bucketName = huaWeiConfig.getBucketName();
        }
        //通过 obsClient.getObject 从远端下载文件（流传输）
        ObsObject obsObject = obsClient.getObject(bucketName, key);
        //返回一个InputStream
        return obsObject.getObjectContent();
    }

    @Override
    public void downloadDir(String key, String downloadDirPath) {

    }

    @Override
    public void downloadDir(String key, String downloadDirPath, String bucketName) {

    }

    @Override
    public void downloadDir(String key, String downloadDirPath, String bucketName, ProgressCallback callback) {

    }

    @Override
    public void downloadDir(String key, String downloadDirPath, String bucketName, ProgressCallback callback, boolean async) {

    }

    @Override
    public void downloadDir(String key, String downloadDirPath, String bucketName, ProgressCallback callback, boolean async, boolean decrypted) {

    }

    @Override
    public void delete(String fileKey) {

    }

    @Override
    public void delete(String fileKey, String bucketName) {

    }

    @Override
    public void deleteBatch(List<String> fileKeys) {

    }

    @Override
    public void deleteBatch(List<String> fileKeys, String bucketName) {

    }

    @Override
    public List<String> listFiles() {
        return null;
    }

    @Override
    public List<String> listFiles(String bucketName) {
        return null;
    }

    @Override
    public List<String> listFiles(String bucketName, String prefix) {
        return null;
    }

    @Override
    public URL preSignFileUrl(String bucketName, String fileKey, long expTimeMillis, boolean pathStyleAccess) {
        return null;
    }

    @Override
    public URL preSignFileUrl(String bucketName, String fileKey, long expTimeMillis) {
        return null;
    }

    @Override
    public URL preSignFileUrl(String fileKey, long expTimeMillis) {
        return null;
    }

    @Override
    public URL preSignFileUrl(String fileKey) {
        return null;
    }

    /**
     * Instantiates a new HuaWei OBS service.
     *
     * @param obsClient   obs client
     * @param huaWeiConfig huawei obs config
     */
    public HuaWeiOssServiceImpl(final ObsClient obsClient, final HuaWeiConfig huaWeiConfig) {
        this.obsClient = obsClient;
        this.huaWeiConfig = huaWeiConfig;
    }
}
