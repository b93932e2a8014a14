package com.garneno.yvan.oss.service;

import com.garneno.yvan.oss.callback.ProgressCallback;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * The shorter overloads pass no bucketName and no callback. AWSOssServiceImpl takes a blank
 * bucketName to mean the configured bucket, and a null callback means no progress reports. Every
 * upload and download blocks until the transfer finishes.
 */
public interface OssService {
    /**
     * @param key          文件在 oss 中的路径 如: 2018/customer_form
     * @param downloadPath 下载位置 如: /files/aaa.txt
     */
    void downloadFile(String key, String downloadPath);

    void downloadFile(String key, String downloadPath, String bucketName);

    void downloadFile(String key, String downloadPath, String bucketName, ProgressCallback callback);

    /**
     * The caller owns the returned stream and must close it.
     */
    InputStream downloadFileStream(String key, String bucketName);

    /**
     * @param key             文件在 oss 中的路径 如: 2018/customer_form
     * @param downloadDirPath 下载目录 如: /files/
     */
    void downloadDir(String key, String downloadDirPath);

    void downloadDir(String key, String downloadDirPath, String bucketName);

    void downloadDir(String key, String downloadDirPath, String bucketName, ProgressCallback callback);

    /**
     * 单文件/目录 上传
     * @param file        单个文件/目录 可递归上传目录中的文件
     * @param uploadPath  oss 上传文件路径
     * @return 返回 list 是为了目录上传时也可以返回对应的地址
     */
    List<String> upload(File file, String uploadPath);

    List<String> upload(File file, String uploadPath, String bucketName);

    List<String> upload(File file, String uploadPath, String bucketName, ProgressCallback callback);

    String uploadByMultipartFile(MultipartFile file, String uploadPath) throws Exception;

    /**
     * All parts are written into one temporary directory, so two parts with the same original file
     * name end up as one file.
     */
    List<String> multiUploadByMultipartFile(MultipartFile[] files, String uploadPath) throws Exception;

    /**
     * 多文件上传
     * @param files       文件列表 不用区分文件/目录 上传的文件都在 uploadPath 目录下
     * @param uploadPath  oss 上传文件目录
     * @return 返回 list 是因为上传目录时 有多个文件的路径
     */
    List<String> uploadBatch(List<File> files, String uploadPath);

    List<String> uploadBatch(List<File> files, String uploadPath, String bucketName);

    List<String> uploadBatch(List<File> files, String uploadPath, String bucketName, ProgressCallback callback);

    /**
     * 删除文件
     * @param fileKey  oss上文件的路径/名称
     */
    void delete(String fileKey);

    void delete(String fileKey, String bucketName);
    /**
     * 删除文件
     * @param fileKeyList  oss上文件的路径/名称
     */
    void deleteBatch(List<String> fileKeyList);

    void deleteBatch(List<String> fileKeyList, String bucketName);


    List<String> listFiles();

    List<String> listFiles(String bucketName);

    /**
     * expTimeMillis is a duration added to the current time, not an absolute instant.
     */
    URL preSignFileUrl(String bucketName, String fileKey, long expTimeMillis, boolean pathStyleAccess);

    URL preSignFileUrl(String bucketName, String fileKey, long expTimeMillis);

    URL preSignFileUrl(String fileKey, long expTimeMillis);

}
