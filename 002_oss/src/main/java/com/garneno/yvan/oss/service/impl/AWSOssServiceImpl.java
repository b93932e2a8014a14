/*
 * Implements OssService on Amazon S3. Short overloads fill in a null bucket and a null callback
 * and delegate to the longest form. Blocking transfers go through one lazily built TransferManager
 * that all calls share, while single-object reads, deletes, listings and URL building go straight
 * to the S3 client. getBucketName swaps a blank bucket for the configured default. A non-null
 * callback makes the calling thread poll progress until the transfer ends, and multipart uploads
 * are staged in temporary directories that are deleted afterwards. Call shutdown to release the
 * shared TransferManager; a later transfer builds a new one.
 */
package com.garneno.yvan.oss.service.impl;

import com.amazonaws.HttpMethod;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.DeleteObjectsRequest;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.transfer.Download;
import com.amazonaws.services.s3.transfer.MultipleFileDownload;
import com.amazonaws.services.s3.transfer.MultipleFileUpload;
import com.amazonaws.services.s3.transfer.Transfer;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.TransferManagerBuilder;
import com.amazonaws.services.s3.transfer.TransferProgress;
import com.amazonaws.util.StringUtils;
import com.garneno.yvan.oss.callback.ProgressCallback;
import com.garneno.yvan.oss.config.AWSConfig;
import com.garneno.yvan.oss.service.OssService;
import com.garneno.yvan.oss.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

public class AWSOssServiceImpl implements OssService {
    private static final Logger log = LoggerFactory.getLogger(AWSOssServiceImpl.class);
    /**
     * Main client, used for streams, URL composition, deletes, listings and presigning by default.
     */
    AmazonS3 amazonS3;
    /**
     * Used only by preSignFileUrl when pathStyleAccess is true.
     */
    AmazonS3 pathStyleAccessEnabledAmazonS3;
    /**
     * Supplies the default bucket whenever a caller passes a blank bucket name.
     */
    AWSConfig awsConfig;
    /**
     * Created on the first transfer and cleared by shutdown; read and written only inside the
     * synchronized getTransferManager and shutdown.
     */
    private TransferManager transferManager;

    @Override
    public void downloadFile(String key, String downloadPath) {
        downloadFile(key, downloadPath, null);
    }

    @Override
    public void downloadFile(String key, String downloadPath, String bucketName) {
        downloadFile(key, downloadPath, bucketName, null);
    }

    /**
     * @param key       oss key
     * @param downloadPath      下载本地路径
     * @param bucketName  bucketName
     * @param callback 下载回调
     */
    @Override
    public void downloadFile(String key, String downloadPath, String bucketName, ProgressCallback callback) {
        // If a callback is given, setCallback polls until the download finishes, so
        // waitForCompletion then returns at once; with no callback, waitForCompletion does the
        // blocking.
        TransferManager transferManager = getTransferManager();
        bucketName = getBucketName(bucketName);
        File downFile = new File(downloadPath);
        Download download = transferManager.download(bucketName, key, downFile);
        setCallback(callback, download);
        try {
            download.waitForCompletion();
        } catch (InterruptedException e) {
            log.error(e.getMessage(), e);
            // Restores the interrupt flag before wrapping the exception, so code further up the
            // stack can still see the interruption.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public InputStream downloadFileStream(String key, String bucketName) {
        bucketName = getBucketName(bucketName);
        // Bypasses the TransferManager and returns the object's live content stream; the caller
        // owns it and must close it.
        return amazonS3.getObject(bucketName, key).getObjectContent();
    }

    @Override
    public void downloadDir(String key, String downloadDirPath) {
        downloadDir(key, downloadDirPath, null);
    }

    @Override
    public void downloadDir(String key, String downloadDirPath, String bucketName) {
        downloadDir(key, downloadDirPath, bucketName, null);
    }

    @Override
    public void downloadDir(String key, String downloadDirPath, String bucketName, ProgressCallback callback) {
        TransferManager transferManager = getTransferManager();
        bucketName = getBucketName(bucketName);
        File downFile = new File(downloadDirPath);
        // Downloads every object whose key starts with key into the local directory.
        MultipleFileDownload multipleFileDownload = transferManager.downloadDirectory(bucketName, key, downFile);
        setCallback(callback, multipleFileDownload);
        try {
            multipleFileDownload.waitForCompletion();
        } catch (InterruptedException e) {
            log.error(e.getMessage(), e);
            Thread.currentThread().interrupt();
            throw new RuntimeException(e.getMessage(), e);
        }
    }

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
        // Public overloads always pass async=false, so each upload waits for completion before it
        // returns.
        return upload(file, uploadPath, bucketName, callback, false);
    }

    /**
     * 上传单个文件或者文件夹
     *
     * @param file       file 可以为一个文件目录，如果为目录，上传该目录下所有文件
     * @param uploadPath 上传key 路径
     * @param bucketName aws bucketName
     * @param callback   回调
     * @param async      是否异步执行
     */
    @SuppressWarnings("all")
    private List<String> upload(File file, String uploadPath, String bucketName, ProgressCallback callback, boolean async) {
        TransferManager transferManager = getTransferManager();
        bucketName = getBucketName(bucketName);
        Transfer transfer;
        List<String> urlList = new LinkedList<>();
        if (file.isDirectory()) {
            // The true flag includes subdirectories, so nested files are uploaded under keys
            // relative to the given directory.
            transfer = transferManager.uploadDirectory(bucketName, uploadPath, file, true);
            for (File childFile : FileUtils.listFiles(file, null, true)) {
                // Rebuilds each child's key the same way the directory upload does, for example
                // directory /tmp/d, child /tmp/d/a/b.txt and uploadPath "img" give "img/a/b.txt";
                // backslashes become slashes so Windows paths give the same key.
                String key = (uploadPath.endsWith("/") ? uploadPath : uploadPath + "/")
                        + file.toPath().relativize(childFile.toPath()).toString().replace('\\', '/');
                // URLs are composed while the transfer is still running, so the list describes
                // where the objects will be and does not confirm that they were stored.
                String childUrl = amazonS3.getUrl(bucketName, key).toString();
                urlList.add(childUrl);
            }
            String url = String.join(",", urlList);
            log.info("bucketName:{},上传目录:{},生成的 url:{}", bucketName, file.getPath(), url);
        } else {
            // Uses only the file name, so "2018/form" with a.txt gives "2018/form/a.txt".
            String key = getKeyString(file, uploadPath);
            transfer = transferManager.upload(bucketName, key, file);
            String url = amazonS3.getUrl(bucketName, key).toString();
            urlList.add(url);
            log.info("bucketName:{},上传文件:{},生成的 url:{}", bucketName, file.getPath(), url);
        }
        // With a callback, this call blocks until the transfer is done, whatever the async flag
        // says.
        setCallback(callback, transfer);
        if (!async) {
            try {
                transfer.waitForCompletion();
            } catch (InterruptedException e) {
                log.error(e.getMessage(), e);
                Thread.currentThread().interrupt();
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        return urlList;
    }

    @Override
    public String uploadByMultipartFile(MultipartFile file, String uploadPath) throws Exception {
        String path = "";
        // Each call gets its own fresh temporary directory, which is why the finally block deletes
        // the parent directory and not just the file.
        File tempFile = convertMultiPartToFile(file);
        try {
            List<String> filePathList = upload(tempFile, uploadPath);
            // A single-file upload returns one URL, so path is that URL.
            if (filePathList.size() > 0) {
                path = filePathList.get(0);
            }
        } finally {
            if (tempFile != null){
                FileUtils.deleteQuietly(tempFile.getParentFile());
            }
        }
        return path;
    }

    @Override
    public List<String> multiUploadByMultipartFile(MultipartFile[] files, String uploadPath) throws Exception {
        List<File> fileList = new ArrayList<>();
        // All parts go into one shared directory, so uploadBatch sees a single common parent. Two
        // parts with the same original file name end up at the same path: the second overwrites
        // the first, and both URLs come out the same.
        File tempDir = Files.createTempDirectory("oss-upload").toFile();
        try {
            for (MultipartFile file : files) {
                fileList.add(convertMultiPartToFile(file, tempDir));
            }
            return uploadBatch(fileList, uploadPath);
        } finally {
            FileUtils.deleteQuietly(tempDir);
        }
    }

    @Override
    public List<String> uploadBatch(List<File> files, String uploadPath) {
        return uploadBatch(files, uploadPath, null);
    }

    @Override
    public List<String> uploadBatch(List<File> files, String uploadPath, String bucketName) {
        return uploadBatch(files, uploadPath, bucketName, null);
    }

    @Override
    public List<String> uploadBatch(List<File> files, String uploadPath, String bucketName, ProgressCallback callback) {
        return uploadBatch(files, uploadPath, bucketName, callback, false);
    }

    /**
     * @param files      file 可以为一个文件目录，如果为目录，上传该目录下所有文件
     * @param uploadPath 上传key 路径
     * @param bucketName aws bucketName
     * @param callback   回调
     * @param async      是否异步执行
     */
    private List<String> uploadBatch(List<File> files, String uploadPath, String bucketName, ProgressCallback callback
            , boolean async) {
        TransferManager transferManager = getTransferManager();
        bucketName = getBucketName(bucketName);
        // The first file's parent directory becomes the base for the keys; an empty list makes
        // get() throw NoSuchElementException.
        File parentFile = files.stream().findFirst().get().getParentFile();
        MultipleFileUpload multipleFileUpload = transferManager.uploadFileList(bucketName, uploadPath, parentFile, files);
        List<String> urlList = new LinkedList<>();
        for (File file : files) {
            // The URL uses only the file name, which matches the key uploadFileList produces when
            // every file sits directly in parentFile, as multiUploadByMultipartFile arranges.
            String key = getKeyString(file, uploadPath);
            String childUrl = amazonS3.getUrl(bucketName, key).toString();
            urlList.add(childUrl);
        }
        String url = String.join(",", urlList);
        log.info("bucketName:{},批量上传:{},生成的 url:{}", bucketName, files, url);
        setCallback(callback, multipleFileUpload);
        if (!async) {
            try {
                multipleFileUpload.waitForCompletion();
            } catch (InterruptedException e) {
                log.error(e.getMessage(), e);
                Thread.currentThread().interrupt();
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        return urlList;
    }

    @Override
    public void delete(String fileKey) {
        delete(fileKey, null);
    }

    @Override
    public void delete(String key, String bucketName) {
        bucketName = getBucketName(bucketName);
        amazonS3.deleteObject(bucketName, key);
    }

    @Override
    public void deleteBatch(List<String> fileKeys) {
        deleteBatch(fileKeys, null);
    }

    @Override
    public void deleteBatch(List<String> fileKeys, String bucketName) {
        bucketName = getBucketName(bucketName);
        String[] keys = fileKeys.toArray(new String[0]);
        // All keys go into one multi-object delete request, not one request per key.
        DeleteObjectsRequest dor = new DeleteObjectsRequest(bucketName).withKeys(keys);
        amazonS3.deleteObjects(dor);
    }

    @Override
    public List<String> listFiles() {
        return listFiles(null);
    }

    @Override
    public List<String> listFiles(String bucketName) {
        bucketName = getBucketName(bucketName);
        ListObjectsV2Request request = new ListObjectsV2Request().withBucketName(bucketName);
        ListObjectsV2Result result;
        List<String> keys = new ArrayList<>();
        // S3 returns listings in pages; each loop passes the previous page's continuation token
        // and stops once a result is no longer truncated, so keys collects the whole bucket, and
        // an empty bucket gives an empty list.
        do {
            result = amazonS3.listObjectsV2(request);
            List<S3ObjectSummary> objects = result.getObjectSummaries();
            for (S3ObjectSummary os : objects) {
                keys.add(os.getKey());
            }
            request.setContinuationToken(result.getNextContinuationToken());
        } while (result.isTruncated());
        return keys;
    }

    @Override
    public URL preSignFileUrl(String fileKey, long expTimeMillis) {
        return preSignFileUrl(null, fileKey, expTimeMillis);
    }

    @Override
    public URL preSignFileUrl(String bucketName, String fileKey, long expTimeMillis) {
       return preSignFileUrl(bucketName, fileKey, expTimeMillis,false);
    }

    @Override
    public URL preSignFileUrl(String bucketName, String fileKey, long expTimeMillis,boolean pathStyleAccess) {
        bucketName = getBucketName(bucketName);

        // Runs after the bucket is resolved, so a blank key is rejected even when the default
        // bucket would be used.
        if (StringUtils.isNullOrEmpty(fileKey)){
            throw new RuntimeException("pre sign file name can not null or empty");
        }

        Date downLoadExpirationDate = new Date();
        long downloadExpTimeMillis = downLoadExpirationDate.getTime();
        // The expiry is now plus expTimeMillis, so 3600000 gives a URL valid for one hour; a
        // negative value gives a time already past.
        downloadExpTimeMillis += expTimeMillis;
        downLoadExpirationDate.setTime(downloadExpTimeMillis);
        GeneratePresignedUrlRequest generatePresignedUrlRequest = new GeneratePresignedUrlRequest(
                bucketName, fileKey)
                .withMethod(HttpMethod.GET)
                .withExpiration(downLoadExpirationDate);

        URL url;
        if (pathStyleAccess){
            url = pathStyleAccessEnabledAmazonS3.generatePresignedUrl(
                    generatePresignedUrlRequest);
        }else{
            url = amazonS3.generatePresignedUrl(
                    generatePresignedUrlRequest);
        }
        log.debug("Success pre sign:  Object " + fileKey + " in bucket " + bucketName + " url" + url.toString());
        return url;
    }
    /***
     *
     * @param file  文件
     * @param uploadPath  oss 上传文件 key的 前缀
     */
    private String getKeyString(File file, String uploadPath) {
        String slash = "/";
        String key;
        if (uploadPath.endsWith(slash)) {
            key = uploadPath + file.getName();
        } else {
            key = uploadPath + slash + file.getName();
        }
        return key;
    }

    /**
     * bucket name 处理,如果 bucketName 为 null 就用  aws config 配置文件里的
     */
    private String getBucketName(String bucketName) {
        // Null or blank names fall back to the bucket from the configuration.
        if (com.garneno.yvan.oss.util.StringUtils.isBlank(bucketName)) {
            bucketName = awsConfig.getBucketName();
        }
        return bucketName;
    }

    private void setCallback(ProgressCallback callback, Transfer transfer) {
        //注册回调
        if (callback != null) {
            // Sleeps 100 ms before each read, so the first report comes after about 100 ms. An
            // interrupt during the sleep is logged and swallowed, which clears the thread's
            // interrupt flag, and polling goes on until isDone is true.
            do {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    log.error(e.getMessage(), e);
                }
                TransferProgress progress = transfer.getProgress();
                double percent = progress.getPercentTransferred();
                callback.onProgressChanged(percent);
            } while (!transfer.isDone());
        }
    }

    /**
     * 所有传输共用一个 TransferManager
     */
    private synchronized TransferManager getTransferManager() {
        if (transferManager == null) {
            transferManager = TransferManagerBuilder.standard()
                    .withS3Client(amazonS3).build();
        }
        return transferManager;
    }

    /**
     * 关闭共用的 TransferManager 的线程池，不关闭 S3 客户端；Spring 销毁 bean 时调用
     */
    public synchronized void shutdown() {
        if (transferManager != null) {
            // false leaves the S3 clients open; only the manager's thread pool is stopped.
            transferManager.shutdownNow(false);
            // Clearing the field lets the next getTransferManager call build a new manager.
            transferManager = null;
        }
    }


    private void genPreSiginUrl(String bucketName, String key) {
        GeneratePresignedUrlRequest urlRequest = new GeneratePresignedUrlRequest(bucketName, key);
        Date expirationDate = null;
        try {
            expirationDate = new SimpleDateFormat("yyyy-MM-dd").parse("2019-1-20");
        } catch (Exception e) {
            e.printStackTrace();
        }
        urlRequest.setExpiration(expirationDate);

        // Generate the presigned URL.
        URL url = amazonS3.generatePresignedUrl(urlRequest);

        System.out.println("URL= " + url);
    }

    private boolean checkBucketExists(AmazonS3 s3, String bucketName) {
        List<Bucket> buckets = s3.listBuckets();
        for (Bucket bucket : buckets) {
            if (Objects.equals(bucket.getName(), bucketName)) {
                return true;
            }
        }
        return false;
    }

    public static File convertMultiPartToFile(MultipartFile file) throws IOException {
        // Creates a new temporary directory for each call, and the caller has to delete it.
        return convertMultiPartToFile(file, Files.createTempDirectory("oss-upload").toFile());
    }

    public static File convertMultiPartToFile(MultipartFile file, File dir) throws IOException {
        File convertFile = null;
        FileOutputStream fos = null;
        try {
            // only the file name part of the client-supplied name is used
            convertFile = new File(dir, new File(Objects.requireNonNull(file.getOriginalFilename())).getName());
            fos = new FileOutputStream(convertFile);
            // Reads the whole upload into memory before writing it to disk.
            fos.write(file.getBytes());
        } catch (IOException e) {
           throw e;
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
        return convertFile;
    }

    public AWSOssServiceImpl(final AmazonS3 amazonS3, final AmazonS3 pathStyleAccessEnabledAmazonS3,
            final AWSConfig awsConfig) {
        // Stores the clients and configuration as given; the TransferManager is not built until
        // the first transfer.
        this.amazonS3 = amazonS3;
        this.pathStyleAccessEnabledAmazonS3 = pathStyleAccessEnabledAmazonS3;
        this.awsConfig = awsConfig;
    }

}
