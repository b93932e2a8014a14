/*
 * Implements OssService on Amazon S3: uploads, downloads, deletion, listing and pre-signed GET
 * links, with optional AES encryption of object bodies and m3u8 conversion of videos before
 * upload. Most overload families narrow down to one full method, where a blank bucket name falls
 * back to the configured bucket. Transfers go through one lazily built TransferManager that every
 * call shares until shutdown() releases it, while single-object reads, deletes, listing and URL
 * building call the AmazonS3 client directly. Encrypted uploads store a fresh hex key in the
 * object's user metadata under OssConstant.OSS_ENCRYPT_KEY, and decrypting reads look that key up
 * again. After starting a transfer, the transfer methods optionally report progress and, unless
 * async is set, block until it finishes.
 */
package com.garneno.yvan.oss.service.impl;

import com.amazonaws.HttpMethod;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.internal.Mimetypes;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.DeleteObjectsRequest;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.transfer.Download;
import com.amazonaws.services.s3.transfer.MultipleFileDownload;
import com.amazonaws.services.s3.transfer.Transfer;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.TransferManagerBuilder;
import com.amazonaws.services.s3.transfer.TransferProgress;
import com.garneno.yvan.oss.bean.AWSConfig;
import com.garneno.yvan.oss.bean.M3u8Config;
import com.garneno.yvan.oss.callback.ProgressCallback;
import com.garneno.yvan.oss.constant.OssConstant;
import com.garneno.yvan.oss.service.OssService;
import com.garneno.yvan.oss.util.AesUtils;
import com.garneno.yvan.oss.util.ByteUtils;
import com.garneno.yvan.oss.util.FileContentUtil;
import com.garneno.yvan.oss.util.FileUtils;
import com.garneno.yvan.oss.util.StringUtils;
import com.garneno.yvan.oss.util.component.IdFactory;
import com.garneno.yvan.oss.util.component.M3u8Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.web.multipart.MultipartFile;

/**
 * Lombok builds the constructor from the non-initialized fields in declaration order: amazonS3,
 * pathStyleAccessEnabledAmazonS3, awsConfig, m3u8Config, idFactory, m3u8Utils. Reordering these
 * fields changes the constructor signature.
 */
@Slf4j
@AllArgsConstructor
public class AWSOssServiceImpl implements OssService {
    /**
     * Client for every direct S3 call, and the client the shared TransferManager is built on.
     */
    AmazonS3 amazonS3;
    /**
     * Used only by preSignFileUrl, and only when path-style access is requested.
     */
    AmazonS3 pathStyleAccessEnabledAmazonS3;
    /**
     * Supplies the default bucket through getBucketName.
     */
    AWSConfig awsConfig;
    /**
     * Read only in uploadVideo, for the work directory where m3u8 output is produced.
     */
    M3u8Config m3u8Config;
    IdFactory idFactory;
    /**
     * Converts a source video into m3u8 output under a given directory; see uploadVideo.
     */
    M3u8Utils m3u8Utils;
    // 所有传输共用，见 getTransferManager()；已初始化的 final 字段不进入 @AllArgsConstructor 的参数
    private final AtomicReference<TransferManager> transferManager = new AtomicReference<>();

    /**
     * Shortest form: default bucket, no progress callback, blocking, no decryption. Each overload
     * below adds one argument until the full method.
     */
    @Override
    public void downloadFile(String key, String downloadPath) {
        this.downloadFile(key, downloadPath, null);

    }

    @Override
    public void downloadFile(String key, String downloadPath, String bucketName) {
        this.downloadFile(key, downloadPath, bucketName, null);
    }

    @Override
    public void downloadFile(String key, String downloadPath, String bucketName, ProgressCallback callback) {
        this.downloadFile(key, downloadPath, bucketName, callback, false);
    }

    @Override
    public void downloadFile(String key, String downloadPath, String bucketName, ProgressCallback callback, boolean async) {
        this.downloadFile(key, downloadPath, bucketName, callback, async, false);
    }

    /**
     * With decrypted set, the object is fetched once so its metadata can be read. If it carries an
     * encryption key, the body is read into memory, AES-decrypted with that key and written to
     * downloadPath, returning without progress reporting. If it has no key, it is downloaded again
     * through the TransferManager like the plain case. Interrupting a blocking wait restores the
     * interrupt flag and rethrows as RuntimeException.
     */
    @Override
    public void downloadFile(String key, String downloadPath, String bucketName, ProgressCallback callback, boolean async, boolean decrypted) {
        TransferManager transferManager = getTransferManager();
        bucketName = this.getBucketName(bucketName);
        final File file = new File(downloadPath);
        if (decrypted) {
            S3Object s3Object = this.getS3Object(key, bucketName);
            final String metaKey = this.getEncryptKey(s3Object);
            if (metaKey != null) {
                final InputStream in = s3Object.getObjectContent();
                try (in) {
                    // AesUtils.decrypt takes a byte array, so the whole body is buffered. Memory
                    // use grows with object size, holding both the ciphertext and the plaintext.
                    final byte[] bytes = ByteUtils.toByteArray(in);
                    final byte[] deBytes = AesUtils.decrypt(bytes, metaKey);
                    FileUtils.writeByteArrayToFile(file, deBytes);
                    return;
                } catch (IOException e) {
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
            // 未加密的对象：放弃未读的内容，释放连接
            s3Object.getObjectContent().abort();
        }
        // The download runs on the TransferManager's threads. When a callback is given and async
        // is false, setCallback blocks here while it polls progress.
        final Download download = transferManager.download(bucketName, key, file);
        this.setCallback(callback, download, async);
        // With async true the method returns while the download continues in the background.
        if (!async) {
            try {
                download.waitForCompletion();
            } catch (InterruptedException e) {
                log.error(e.getMessage(), e);
                Thread.currentThread().interrupt();
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        log.info("下载文件：{}", downloadPath);
    }

    /**
     * Re-applies the default bucket so callers may pass null. S3 errors such as a missing key
     * become a RuntimeException naming the key.
     */
    private S3Object getS3Object(String key, String bucketName) {
        bucketName = this.getBucketName(bucketName);
        try {
            return amazonS3.getObject(bucketName, key);
        } catch (AmazonS3Exception e) {
            throw new RuntimeException("获取S3对象\"" + key + "\"失败: " + e.getMessage(), e);
        }
    }

    /**
     * Returns null when the object has no encryption-key metadata, which downloadFile treats as an
     * unencrypted object.
     */
    private String getEncryptKey(S3Object s3Object) {
        return s3Object.getObjectMetadata().getUserMetadata().get(OssConstant.OSS_ENCRYPT_KEY);
    }

    private String getEncryptKey(Download download) {
        return download.getObjectMetadata().getUserMetadata().get(OssConstant.OSS_ENCRYPT_KEY);
    }

    @Override
    public InputStream downloadFileStream(String key, String bucketName) {
        return this.downloadFileStream(key, bucketName, false);
    }

    /**
     * Without decryption, the live S3 content stream is returned and the caller must close it to
     * release the HTTP connection. With decryption, the body is read fully and closed, decrypted
     * with the key from the object's metadata, and handed back as an in-memory stream.
     */
    @Override
    public InputStream downloadFileStream(String key, String bucketName, boolean decrypted) {
        S3Object s3Object = this.getS3Object(key, bucketName);
        if (decrypted) {
            final InputStream in = s3Object.getObjectContent();
            try (in) {
                final byte[] bytes = ByteUtils.toByteArray(in);
                final byte[] deBytes = AesUtils.decrypt(bytes, this.getEncryptKey(s3Object));
                return new ByteArrayInputStream(deBytes);
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        return s3Object.getObjectContent();
    }

    @Override
    public void downloadDir(String key, String downloadDirPath) {
        this.downloadDir(key, downloadDirPath, null);
    }

    @Override
    public void downloadDir(String key, String downloadDirPath, String bucketName) {
        this.downloadDir(key, downloadDirPath, bucketName, null);
    }

    @Override
    public void downloadDir(String key, String downloadDirPath, String bucketName, ProgressCallback callback) {
        this.downloadDir(key, downloadDirPath, bucketName, callback, false);
    }

    @Override
    public void downloadDir(String key, String downloadDirPath, String bucketName, ProgressCallback callback, boolean async) {
        this.downloadDir(key, downloadDirPath, bucketName, callback, async, false);
    }

    /**
     * The decrypted form lists every key under the prefix and downloads each one separately
     * through downloadFile, so encrypted and plain objects can be mixed; the callback and async
     * flag then apply per object. The plain form hands the whole prefix to a single
     * TransferManager directory download.
     */
    @Override
    public void downloadDir(String key, String downloadDirPath, String bucketName, ProgressCallback callback, boolean async, boolean decrypted) {
        TransferManager transferManager = getTransferManager();
        bucketName = this.getBucketName(bucketName);
        final File file = new File(downloadDirPath);
        if (decrypted) {
            for (String objectKey : this.listFiles(bucketName, key)) {
                // The full object key, prefix included, is appended to the target directory:
                // downloadDirPath "/data" and key "docs/a.txt" give "/data/docs/a.txt".
                String downPath = (downloadDirPath.endsWith(File.separator) ? downloadDirPath : downloadDirPath + File.separator) + objectKey;
                this.downloadFile(objectKey, downPath, bucketName, callback, async, true);
            }
        } else {
            final MultipleFileDownload download = transferManager.downloadDirectory(bucketName, key, file);
            this.setCallback(callback, download, async);
            if (!async) {
                try {
                    download.waitForCompletion();
                } catch (InterruptedException e) {
                    log.error(e.getMessage(), e);
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public List<String> upload(File file, String uploadPath) {
        return this.upload(file, uploadPath, null);
    }

    @Override
    public List<String> upload(File file, String uploadPath, String bucketName) {
        return this.upload(file, uploadPath, bucketName, null);
    }

    @Override
    public List<String> upload(File file, String uploadPath, String bucketName, ProgressCallback callback) {
        return this.upload(file, uploadPath, bucketName, callback, false);
    }

    /**
     * A directory upload sends every file under keys built from uploadPath plus each file's path
     * relative to the directory. A single file goes to uploadPath/name. URLs are computed right
     * after the transfer starts, so with async true they may be returned before the objects are
     * written.
     */
    @Override
    public List<String> upload(File file, String uploadPath, String bucketName, ProgressCallback callback, boolean async) {
        TransferManager transferManager = getTransferManager();
        bucketName = this.getBucketName(bucketName);
        List<String> urlList = new LinkedList<>();
        Transfer transfer;
        if (file.isDirectory()) {
            transfer = transferManager.uploadDirectory(bucketName, uploadPath, file, true);

            for (File childFile : FileUtils.listFiles(file, null, true)) {
                // The inner call turns the child's directory into a key prefix and the outer call
                // appends the name: directory /tmp/a, child /tmp/a/b/c.txt and uploadPath "up"
                // give "up/b", then "up/b/c.txt".
                String key = this.getKeyString(childFile, this.getKeyString(childFile, file.getPath(), uploadPath));

                String childUrl = this.getS3Url(bucketName, key);
                urlList.add(childUrl);
            }
            // Joined only for the log line; the list itself is returned.
            String url = String.join(",", urlList);
            log.info("bucketName:{},上传目录:{},生成的 url:{}", bucketName, file.getPath(), url);
        } else {
            String key = this.getKeyString(file, uploadPath);
            transfer = transferManager.upload(bucketName, key, file);

            String url = this.getS3Url(bucketName, key);
            urlList.add(url);
            log.info("bucketName:{},上传文件:{},生成的 url:{}", bucketName, file.getPath(), url);
        }
        // Called for both branches once the transfer has started. With a callback and async false,
        // this blocks until the transfer is done.
        this.setCallback(callback, transfer, async);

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
    public String uploadAsStream(InputStream in, String fileName, String uploadPath) {
        return this.uploadAsStream(in, fileName, uploadPath, true);
    }

    @Override
    public String uploadAsStream(InputStream in, String fileName, String uploadPath, boolean redefineName) {
        return this.uploadAsStream(in, fileName, uploadPath, null, redefineName);
    }

    @Override
    public String uploadAsStream(InputStream in, String fileName, String uploadPath, String bucketName, boolean redefineName) {
        return this.uploadAsStream(in, fileName, uploadPath, bucketName, null, redefineName);
    }

    @Override
    public String uploadAsStream(InputStream in, String fileName, String uploadPath, String bucketName, ProgressCallback callback, boolean redefineName) {
        return this.uploadAsStream(in, fileName, uploadPath, bucketName, callback, redefineName, false);
    }

    /**
     * Reads the stream into memory, sets the content type from the file name's extension, and
     * uploads under uploadPath/fileName. When redefineName is true, fileName may first be replaced
     * through FileContentUtil. Returns the single URL as a string.
     */
    @Override
    public String uploadAsStream(InputStream in, String fileName, String uploadPath, String bucketName, ProgressCallback callback, boolean redefineName, boolean async) {
        TransferManager transferManager = getTransferManager();
        Transfer transfer = null;
        bucketName = this.getBucketName(bucketName);
        // The same buffered stream is passed to the name lookup and then read in full for the
        // body.
        BufferedInputStream bis = new BufferedInputStream(in);
        StringBuilder urlRes = new StringBuilder("");

        try {
            fileName = redefineName ? FileContentUtil.getFileNameByBinaryContent(bis, fileName) : fileName;
            // Joins with exactly one slash: "img" and "img/" both give "img/a.png" for a.png.
            var key = uploadPath.endsWith("/") ? uploadPath + fileName : uploadPath + "/" + fileName;
            ObjectMetadata objectMetadata = new ObjectMetadata();
            // The full body is held in a byte array so setContentLength gets the exact size before
            // the upload starts.
            final byte[] bytes = ByteUtils.toByteArray(bis);
            objectMetadata.setContentLength(bytes.length);
            // 根据文件名后缀设置 contentType
            String contentType = Mimetypes.getInstance().getMimetype(fileName);
            objectMetadata.setContentType(contentType);
            PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, key, new ByteArrayInputStream(bytes), objectMetadata);

            transfer = transferManager.upload(putObjectRequest);

            String url = this.getS3Url(bucketName, key);
            urlRes.append(url);

            log.info("bucketName:{},上传文件:{},生成的 url:{}", bucketName, fileName, url);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
        // transfer is non-null here because any IOException above has already been rethrown.
        this.setCallback(callback, transfer, async);

        if (!async) {
            try {
                transfer.waitForCompletion();
            } catch (InterruptedException e) {
                log.error(e.getMessage(), e);
                Thread.currentThread().interrupt();
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        return urlRes.toString();
    }

    private String getS3Url(String bucketName, String key) {
        URL url = amazonS3.getUrl(bucketName, key);
        return String.format("%s://%s/%s%s", url.getProtocol(),
                url.getHost().replace(bucketName + ".", ""), bucketName, url.getFile());
    }

    @Override
    public List<String> uploadEncrypt(File file, String uploadPath) {
        return this.uploadEncrypt(file, uploadPath, null);
    }

    @Override
    public List<String> uploadEncrypt(File file, String uploadPath, String bucketName) {
        return this.uploadEncrypt(file, uploadPath, bucketName, null);
    }

    @Override
    public List<String> uploadEncrypt(File file, String uploadPath, String bucketName, ProgressCallback callback) {
        return this.uploadEncrypt(file, uploadPath, bucketName, callback, false);
    }

    /**
     * A directory is walked recursively and each file is uploaded through this same method, one at
     * a time, blocking and without the callback. Keys include the directory's own name because the
     * root handed to getKeyString is the directory's parent. A single file gets a fresh AES hex
     * key, and its encrypted bytes are uploaded from memory. The key is stored in the object's
     * user metadata so downloads can decrypt it.
     */
    @Override
    public List<String> uploadEncrypt(File file, String uploadPath, String bucketName, ProgressCallback callback, boolean async) {
        TransferManager transferManager = getTransferManager();
        bucketName = this.getBucketName(bucketName);
        List<String> urlList = new LinkedList<>();
        if (file.isDirectory()) {
            for (File f : FileUtils.listFiles(file, null, true)) {
                // Directory /tmp/a, file /tmp/a/b/c.txt and uploadPath "up" give the prefix
                // "up/a/b", so the object key becomes "up/a/b/c.txt".
                String key = this.getKeyString(f, file.getParent(), uploadPath);
                List<String> list = this.uploadEncrypt(f, key, bucketName, null, false);
                urlList.addAll(list);
            }
        } else {
            var key = AesUtils.getHexKey();
            // requireNonNull turns a null result from AesUtils.encrypt into a NullPointerException
            // before anything is uploaded.
            InputStream in = new ByteArrayInputStream(Objects.requireNonNull(AesUtils.encrypt(file, key)));
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.addUserMetadata(OssConstant.OSS_ENCRYPT_KEY, key);
            Transfer transfer = transferManager.upload(bucketName, this.getKeyString(file, uploadPath), in, metadata);
            // The key is recomputed the same way as for the upload, so the URL matches the stored
            // object.
            String url = this.getS3Url(bucketName, this.getKeyString(file, uploadPath));
            urlList.add(url);
            log.info("bucketName:{}, 上传文件:{}, 生成的 url:{}", bucketName, file.getPath(), url);
            this.setCallback(callback, transfer, async);
            if (!async) {
                try {
                    transfer.waitForCompletion();
                } catch (InterruptedException e) {
                    log.error(e.getMessage(), e);
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
        }
        return urlList;
    }

    @Override
    public List<String> uploadVideo(File file, String uploadPath) {
        return this.uploadVideo(file, uploadPath, null);
    }

    @Override
    public List<String> uploadVideo(File file, String uploadPath, String bucketName) {
        return this.uploadVideo(file, uploadPath, bucketName, null);
    }

    @Override
    public List<String> uploadVideo(File file, String uploadPath, String bucketName, ProgressCallback callback) {
        return this.uploadVideo(file, uploadPath, bucketName, callback, false);
    }

    /**
     * Converts the video into m3u8 output in a private work directory named by a random UUID,
     * placed under the configured work path or beside the source. It uploads that output, then
     * deletes the work directory even when conversion or upload fails. Only URLs ending in .m3u8
     * are returned, so segment files are uploaded but not listed.
     */
    @Override
    public List<String> uploadVideo(File file, String uploadPath, String bucketName, ProgressCallback callback, boolean async) {
        String distId = UUID.randomUUID().toString();
        String distPath = StringUtils.isNotBlank(m3u8Config.getWorkTmpPath())
                ? m3u8Config.getWorkTmpPath() + File.separator + distId
                : StringUtils.substringBeforeLast(file.getAbsolutePath(), File.separator) + File.separator + distId;
        File distFile = new File(distPath);
        distFile.mkdirs();
        List<String> urlList = new ArrayList<>();
        try {
            m3u8Utils.toM3u8(file, distPath);
            // 临时文件在 finally 中删除，所以等分片上传完成
            if (file.isDirectory()) {
                // A directory source keeps the output's relative layout under uploadPath. A
                // single-file source uploads each output file straight to uploadPath/name, so
                // nested output is flattened.
                urlList.addAll(this.upload(new File(distPath), uploadPath, bucketName, callback, false));
            } else {
                for (File f : FileUtils.listFiles(distFile, null, true)) {
                    urlList.addAll(this.upload(f, uploadPath, bucketName, callback, false));
                }
            }
        } finally {
            try {
                FileUtils.deleteDirectory(distFile);
            } catch (IOException e) {
                log.error("删除文件夹失败：" + distFile.getAbsolutePath(), e);
            }
        }
        if (!urlList.isEmpty()) {
            // Collecting an ordered parallel stream with toList keeps the playlist URLs in their
            // original order.
            urlList = urlList.parallelStream().filter(s -> s.endsWith(".m3u8")).collect(Collectors.toList());
        }
        return urlList;

    }

    /**
     * Copies the part into a new temp directory, uploads it as one file to the default bucket, and
     * returns the first URL, or an empty string if there is none. The temp directory, which is the
     * file's parent, is removed afterwards either way.
     */
    @Override
    public String uploadByMultipartFile(MultipartFile file, String uploadPath) throws Exception{
        String path = "";
        File tempFile = convertMultiPartToFile(file);
        try {
            List<String> filePathList = upload(tempFile, uploadPath);

            if (filePathList.size() > 0) {
                path = filePathList.get(0);
            }
        } finally {
            if (tempFile != null) {
                FileUtils.deleteQuietly(tempFile.getParentFile());
            }
        }
        return path;
    }

    /**
     * All parts are written into one shared temp directory, which becomes the batch root in
     * uploadBatch, so keys are uploadPath/name. Two parts with the same file name land in the same
     * temp file, and the later one overwrites the earlier.
     */
    @Override
    public List<String> multiUploadByMultipartFile(MultipartFile[] files, String uploadPath) throws Exception{
        List<File> fileList = new ArrayList<>();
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
        return this.uploadBatch(files, uploadPath, null);
    }

    @Override
    public List<String> uploadBatch(List<File> files, String uploadPath, String bucketName) {
        return this.uploadBatch(files, uploadPath, bucketName, null);
    }

    @Override
    public List<String> uploadBatch(List<File> files, String uploadPath, String bucketName, ProgressCallback callback) {
        return this.uploadBatch(files, uploadPath, bucketName, callback, false);
    }

    @Override
    public List<String> uploadBatch(List<File> files, String uploadPath, String bucketName, ProgressCallback callback, boolean async) {
        return this.uploadBatch(files, uploadPath, bucketName, callback, async, false);
    }

    /**
     * Every file is keyed by its path relative to the parent directory of the first file, so the
     * whole list is expected to live under that directory. Encrypted uploads go file by file
     * through uploadEncrypt; plain ones go as one TransferManager file-list upload. URLs are built
     * from the same relative keys in both cases. An empty list fails before any client work.
     */
    @Override
    public List<String> uploadBatch(List<File> files, String uploadPath, String bucketName, ProgressCallback callback, boolean async, boolean encrypted) {
        if (files.isEmpty()) {
            throw new RuntimeException("文件为空");
        }
        TransferManager transferManager = getTransferManager();
        bucketName = this.getBucketName(bucketName);
        //1. 取第一个文件的父目录作为根目录（相对目录）
        File parentFile = files.stream().findFirst().get().getParentFile();
        List<String> urlList = new LinkedList<>();
        if (encrypted) {
            for (File file : files) {
                // The prefix passed on is the file's directory relative to the root, and
                // uploadEncrypt appends the name, matching the keys used for the URLs below.
                this.uploadEncrypt(file, this.getKeyString(file, parentFile.getPath(), uploadPath), bucketName, callback, async);
            }
        } else {
            //2. 批量上传文件
            Transfer transfer = transferManager.uploadFileList(bucketName, uploadPath, parentFile, files);
            this.setCallback(callback, transfer, async);
            if (!async) {
                try {
                    transfer.waitForCompletion();
                } catch (InterruptedException e) {
                    log.error(e.getMessage(), e);
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
        }
        //3. 获取文件访问url
        for (File file : files) {
            // With root /tmp/x and uploadPath "up", /tmp/x/a.txt gives "up/a.txt" and
            // /tmp/x/sub/b.txt gives "up/sub/b.txt". Backslash separators are turned into slashes
            // first.
            String key = this.getKeyString(file, this.getKeyString(file, parentFile.getPath(), uploadPath));
            String childUrl = this.getS3Url(bucketName, key);
            urlList.add(childUrl);
        }
        String url = String.join(",", urlList);
        log.info("bucketName:{},上传目录:{},生成的 url:{}", bucketName, parentFile.getPath(), url);
        return urlList;
    }

    @Override
    public void delete(String fileKey) {
        this.delete(fileKey, null);
    }

    @Override
    public void delete(String key, String bucketName) {
        bucketName = this.getBucketName(bucketName);
        amazonS3.deleteObject(bucketName, key);
    }

    @Override
    public void deleteBatch(List<String> fileKeys) {
        this.deleteBatch(fileKeys, null);
    }

    @Override
    public void deleteBatch(List<String> fileKeys, String bucketName) {
        bucketName = this.getBucketName(bucketName);
        String[] keys = fileKeys.toArray(new String[0]);
        // All keys go to one bucket in a single DeleteObjects request.
        DeleteObjectsRequest dor = new DeleteObjectsRequest(bucketName).withKeys(keys);
        amazonS3.deleteObjects(dor);
    }

    @Override
    public List<String> listFiles() {
        return this.listFiles(null);
    }

    @Override
    public List<String> listFiles(String bucketName) {
        return this.listFiles(bucketName, null);
    }

    /**
     * Pages through ListObjectsV2 with the continuation token until S3 reports no more results, so
     * keys beyond the first page are included. A null prefix lists the whole bucket.
     */
    @Override
    public List<String> listFiles(String bucketName, String prefix) {
        bucketName = this.getBucketName(bucketName);
        ListObjectsV2Request request = new ListObjectsV2Request().withBucketName(bucketName).withPrefix(prefix);
        ListObjectsV2Result result;
        List<String> keys = new ArrayList<>();
        do {
            result = amazonS3.listObjectsV2(request);
            List<S3ObjectSummary> objects = result.getObjectSummaries();
            for (S3ObjectSummary os : objects) {
                // Keeps only keys that start with the prefix; with a null prefix every key is
                // kept.
                if (prefix != null && !os.getKey().startsWith(prefix)) {
                    continue;
                }
                keys.add(os.getKey());
            }
            request.setContinuationToken(result.getNextContinuationToken());
        } while (result.isTruncated());
        return keys;
    }

    @Override
    public URL preSignFileUrl(String fileKey) {
        // Uses the expTimeMillis value inherited from OssService as the default lifetime.
        return this.preSignFileUrl(fileKey, expTimeMillis);
    }

    @Override
    public URL preSignFileUrl(String fileKey, long expTimeMillis) {
        return this.preSignFileUrl(null, fileKey, expTimeMillis);
    }

    @Override
    public URL preSignFileUrl(String bucketName, String fileKey, long expTimeMillis) {
        return this.preSignFileUrl(bucketName, fileKey, expTimeMillis, false);
    }

    /**
     * Builds a GET URL that expires expTimeMillis after the current time; for example, 3600000
     * gives one hour from now. The path-style client is used when pathStyleAccess is true, the
     * default client otherwise. The bucket default is applied first, and a null or empty key is
     * rejected before any URL is built.
     */
    @Override
    public URL preSignFileUrl(String bucketName, String fileKey, long expTimeMillis, boolean pathStyleAccess) {
        bucketName = this.getBucketName(bucketName);
        if (com.amazonaws.util.StringUtils.isNullOrEmpty(fileKey)) {
            throw new RuntimeException("pre sign file name can not null or empty");
        }

        Date downLoadExpirationDate = new Date();
        long downloadExpTimeMillis = downLoadExpirationDate.getTime();
        downloadExpTimeMillis += expTimeMillis;

        // expiration
        downLoadExpirationDate.setTime(downloadExpTimeMillis);
        GeneratePresignedUrlRequest generatePresignedUrlRequest
                = new GeneratePresignedUrlRequest(bucketName, fileKey)
                .withMethod(HttpMethod.GET)
                .withExpiration(downLoadExpirationDate);

        URL url;
        if (pathStyleAccess) {
            url = pathStyleAccessEnabledAmazonS3.generatePresignedUrl(generatePresignedUrlRequest);
        } else {
            url = amazonS3.generatePresignedUrl(generatePresignedUrlRequest);
        }


        log.debug("Success pre sign:  Object " + fileKey + " in bucket " + bucketName
                + " url" + url.toString());

        return url;
    }



    /**
     * 获取s3上传key
     *
     * @param file       文件
     * @param uploadPath 上传路径
     * @return key
     */
    private String getKeyString(File file, String uploadPath) {
        // Appends the file name with one slash: "up" or "up/" with a.txt give "up/a.txt", and an
        // empty uploadPath gives "/a.txt".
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
     * Maps a local file to the key prefix of its directory. It swaps the parent path for
     * uploadPath (trailing slash dropped), turns backslashes into slashes, and cuts off the last
     * segment: file /tmp/a/b/c.txt, parent /tmp/a and uploadPath "up/" give "up/b/c.txt", then
     * "up/b". A file directly inside parent yields just "up".
     */
    private String getKeyString(File file, String parent, String uploadPath) {
        String path = uploadPath.endsWith("/") ? uploadPath.substring(0, uploadPath.length() - 1) : uploadPath;
        path = file.getPath().replace(parent, path).replaceAll("\\\\", "/");
        return path.substring(0, path.lastIndexOf("/"));
    }

    /**
     * A blank name falls back to the bucket in AWSConfig; any other value is used as given.
     */
    private String getBucketName(String bucketName) {
        if (StringUtils.isBlank(bucketName)) {
            bucketName = awsConfig.getBucketName();
        }
        return bucketName;
    }

    /**
     * With a callback and async false, polls every 100 ms and reports getPercentTransferred until
     * the transfer is done, reporting at least once even if it has already finished. An
     * interrupted sleep is logged and polling continues. With async true, the same loop runs on a
     * new thread named oss-progress-callback so the caller is not held. Without a callback,
     * nothing happens.
     */
    private void setCallback(ProgressCallback callback, Transfer transfer, boolean async) {
        if (callback != null && async) {
            new Thread(() -> this.setCallback(callback, transfer, false), "oss-progress-callback").start();
        } else if (callback != null) {
            do {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    log.error(e.getMessage(), e);
                }
                TransferProgress progress = transfer.getProgress();
                double pct = progress.getPercentTransferred();
                callback.onProgressChanged(pct);
            } while (!transfer.isDone());
        }
    }

    /**
     * Builds the shared TransferManager from amazonS3 on first use. The method is synchronized so
     * concurrent first calls build only one. After shutdown() clears it, the next call builds a
     * new one.
     */
    private synchronized TransferManager getTransferManager() {
        if (transferManager.get() == null) {
            transferManager.set(TransferManagerBuilder.standard().withS3Client(amazonS3).build());
        }
        return transferManager.get();
    }

    /**
     * 关闭共用的 TransferManager 的线程池，不关闭 S3 客户端；Spring 销毁 bean 时调用
     */
    public synchronized void shutdown() {
        // getAndSet clears the reference, so a second shutdown call finds null and does nothing.
        TransferManager manager = transferManager.getAndSet(null);
        if (manager != null) {
            manager.shutdownNow(false);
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

    /**
     * Each call creates a new temp directory for the copy. The caller must delete it, as
     * uploadByMultipartFile does through the file's parent.
     */
    public static File convertMultiPartToFile(MultipartFile file) throws IOException {
        return convertMultiPartToFile(file, Files.createTempDirectory("oss-upload").toFile());
    }

    /**
     * Writes the part's whole byte content to a file in dir named after the last segment of the
     * original file name, replacing any existing file of that name. A null original name throws
     * NullPointerException. The output stream is closed in finally whether or not the write fails.
     */
    public static File convertMultiPartToFile(MultipartFile file, File dir) throws IOException {
        File convertFile = null;
        FileOutputStream fos = null;
        try {
            // keep only the file name part so a client-supplied name cannot point outside the given directory
            convertFile = new File(dir, new File(Objects.requireNonNull(file.getOriginalFilename())).getName()).getAbsoluteFile();
            fos = new FileOutputStream(convertFile);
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
}
