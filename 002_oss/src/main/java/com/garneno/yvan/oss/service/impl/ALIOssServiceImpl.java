/*
 * Implements the full OssService contract as a Spring bean, but every operation in it throws
 * NotImplementedException, which is an unchecked exception. Any caller that is wired to this bean
 * gets a runtime failure on its first call, whatever the arguments. The class holds no state, so
 * the order of calls does not matter.
 */
package com.garneno.yvan.oss.service.impl;

import com.garneno.yvan.oss.callback.ProgressCallback;
import com.garneno.yvan.oss.service.OssService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

@Component
public class ALIOssServiceImpl implements OssService {

    @Override
    public void downloadFile(String key, String downloadPath) {
        throw new NotImplementedException();
    }

    @Override
    public void downloadFile(String key, String downloadPath, String bucketName) {
        throw new NotImplementedException();
    }

    @Override
    public void downloadFile(String key, String downloadPath, String bucketName, ProgressCallback callback) {
        throw new NotImplementedException();
    }

    /**
     * Returns no stream, so callers never reach a point where they must close one.
     */
    @Override
    public InputStream downloadFileStream(String key, String bucketName) {
        throw new NotImplementedException();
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
    public List<String> upload(File file, String uploadPath) {
        throw new NotImplementedException();
    }

    @Override
    public List<String> upload(File file, String uploadPath, String bucketName) {
        throw new NotImplementedException();    }

    @Override
    public List<String> upload(File file, String uploadPath, String bucketName, ProgressCallback callback) {
        throw new NotImplementedException();    }

    /**
     * Declares throws Exception, but the only thing thrown is the unchecked
     * NotImplementedException, so callers' catch blocks for checked exceptions never run.
     */
    @Override
    public String uploadByMultipartFile(MultipartFile file, String uploadPath) throws Exception{
        throw new NotImplementedException();
    }

    @Override
    public List<String> multiUploadByMultipartFile(MultipartFile[] files, String uploadPath) throws Exception{
        throw new NotImplementedException();
    }

    @Override
    public List<String> uploadBatch(List<File> files, String uploadPath) {
        throw new NotImplementedException();    }

    @Override
    public List<String> uploadBatch(List<File> files, String uploadPath, String bucketName) {
        throw new NotImplementedException();    }

    @Override
    public List<String> uploadBatch(List<File> files, String uploadPath, String bucketName, ProgressCallback callback) {
        throw new NotImplementedException();    }

    @Override
    public void delete(String fileKey) {
        throw new NotImplementedException();
    }

    @Override
    public void delete(String fileKey, String bucketName) {
        throw new NotImplementedException();
    }

    /**
     * The parameter is named fileKeys here, while the interface uses fileKeyList; overriding
     * depends only on parameter types, so the two still match.
     */
    @Override
    public void deleteBatch(List<String> fileKeys) {
        throw new NotImplementedException();
    }

    @Override
    public void deleteBatch(List<String> fileKeys, String bucketName) {
        throw new NotImplementedException();
    }

    @Override
    public List<String> listFiles() {
        throw new NotImplementedException();
    }

    @Override
    public List<String> listFiles(String bucketName) {
        throw new NotImplementedException();
    }

    /**
     * Unlike the AWS implementation, these three preSignFileUrl overloads do not delegate to each
     * other, and each one throws on its own.
     */
    @Override
    public URL preSignFileUrl(String fileKey, long expTimeMillis) {
        throw new NotImplementedException();
    }



    @Override
    public URL preSignFileUrl(String bucketName, String fileKey, long expTimeMillis) {
        throw new NotImplementedException();
    }

    /**
     * pathStyleAccess is ignored because the method throws before using any argument.
     */
    @Override
    public URL preSignFileUrl(String bucketName, String fileKey, long expTimeMillis, boolean pathStyleAccess) {
        throw new NotImplementedException();
    }
}
