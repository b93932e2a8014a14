package com.garneno.yvan.oss.service;

import com.garneno.yvan.oss.callback.ProgressCallback;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * oss服务接口
 */
public interface OssService {
	/**
	 * Interface fields are implicitly public static final, so this is one shared constant, not
	 * per-instance state. 1000L * 60 = 60000 ms, one minute; the L keeps the product in long
	 * arithmetic. ALIOssServiceImpl passes it from the one-argument preSignFileUrl, so a URL
	 * signed without an explicit expiry is valid for one minute from the moment it is generated.
	 * Inside a method whose parameter is also named expTimeMillis, the parameter shadows this
	 * field.
	 */
	Long expTimeMillis = 1000L * 60;

	/**
	 *  文件上传,不做分段处理
	 *
	 * @param file 上传文件 {@link File}
	 * @param uploadPath 上传文件到AWS云存储路径，否则将上传到配置好的默认位置，不是必需的参数
	 * @return 上传成功则返回文件的存贮路径，可能包含多个路径
	 */
	List<String> upload(final File file, String uploadPath);


	/**
	 *  文件上传,不做分段处理
	 *
	 * @param file 上传文件 {@link File}
	 * @param uploadPath 上传文件到AWS云存储路径，否则将上传到配置好的默认位置，不是必需的参数
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @return 上传成功则返回文件的存贮路径，可能包含多个路径
	 */
	List<String> upload(final File file, String uploadPath, String bucketName);

	/**
	 *  文件上传,不做分段处理
	 *
	 * @param file 上传文件 {@link File}
	 * @param uploadPath 上传文件到AWS云存储路径，否则将上传到配置好的默认位置，不是必需的参数
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @paramProgress 上传进度回调函数,不是必需的参数
	 * @return 上传成功则返回文件的存贮路径，可能包含多个路径
	 */
	List<String> upload(final File file, String uploadPath,String bucketName, ProgressCallback processcallback);
	/**
	 *  文件上传,不做分段处理
	 *
	 * @param file 上传文件 {@link File}
	 * @param uploadPath 上传文件到AWS云存储路径，否则将上传到配置好的默认位置，不是必需的参数
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @paramProgress 上传进度回调函数,不是必需的参数
	 * @param async 是否异步上传,true将使用异步上传，false使用同步上传,不是必需的参数
	 * @return 上传成功则返回文件的存贮路径，可能包含多个路径
	 */
	List<String> upload(final File file, String uploadPath, String bucketName, ProgressCallback processcallback, boolean async);

	/**
	 * 相关产品提供的InputStream数据流数据源实现函数
	 * @param in 数据源实现函数 {@link InputStream}
	 * @param fileName 文件名称
	 * @param uploadPath 上传文件到AWS云存储路径，否则将上传到配置好的默认位置，不是必需的参数
	 * @return 上传成功则返回文件的存贮路径
	 */
	String uploadAsStream(final InputStream in, String fileName, String uploadPath);

	/**
	 * 相关产品提供的InputStream数据流数据源实现函数
	 * @param in 数据源实现函数 {@link InputStream}
	 * @param fileName 文件名称
	 * @param uploadPath 上传文件到AWS云存储路径，否则将上传到配置好的默认位置，不是必需的参数
	 * @param redefineName 是父类重定义该方法，是否自动重命名文件
	 * @return 上传成功则返回文件的存贮路径
	 */
	String uploadAsStream(final InputStream in, String fileName, String uploadPath, boolean redefineName);

	/**
	 *  这里提供一个带拆分默认实现类的方法,相关产品提供的InputStream数据流数据源实现函数
	 * @param in 数据源实现函数 {@link InputStream}
	 * @param fileName 文件名称
	 * @param uploadPath 上传文件到AWS云存储路径，否则将上传到配置好的默认位置，不是必需的参数
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @param redefineName 是父类重定义该方法，是否自动重命名文件
	 * @return
	 */
	String uploadAsStream(final InputStream in, String fileName, String uploadPath, String bucketName,boolean redefineName);

	/**
	 *  这里提供一个带拆分默认实现类的方法,相关产品提供的InputStream数据流数据源实现函数
	 * @param in 数据源实现函数 {@link InputStream}
	 * @param fileName 文件名称
	 * @param uploadPath 上传文件到AWS云存储路径，否则将上传到配置好的默认位置，不是必需的参数
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @paramProgress 上传进度回调函数,不是必需的参数
	 * @param async 是否异步上传,true将使用异步上传，false使用同步上传,不是必需的参数
	 */
	String uploadAsStream(final InputStream in, String fileName, String uploadPath, String bucketName ,ProgressCallback callback, boolean async);

	/**
	 *  这里提供一个带拆分默认实现类的方法,相关产品提供的InputStream数据流数据源实现函数
	 * @param in 数据源实现函数 {@link InputStream}
	 * @param fileName 文件名称
	 * @param uploadPath 上传文件到AWS云存储路径，否则将上传到配置好的默认位置，不是必需的参数
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @paramProgress 上传进度回调函数,不是必需的参数
	 * @param redefineName 是父类重定义该方法，是否自动重命名文件
	 * @param async 是否异步上传,true将使用异步上传，false使用同步上传,不是必需的参数
	 */
	String uploadAsStream(final InputStream in, String fileName, String uploadPath, String bucketName ,ProgressCallback callback,boolean redefineName, boolean async);

	/**
	 * 文件加密上传，将对上传的文件进行加密存储，存储到存储上后的文件将进行加密，无法使用原文件的方式打开，请使用费{@code this.download}下载
	 *
	 * @param file 上传文件 {@link File}
	 * @param uploadPath 上传文件到AWS云存储路径，否则将上传到配置好的默认位置，不是必需的参数
	 * @return 上传成功则返回文件的存贮路径，可能包含多个路径
	 */
	List<String> uploadEncrypt(final File file, String uploadPath);


	/**
	 * 文件加密上传，将对上传的文件进行加密存储，存储到存储上后的文件将进行加密，无法使用原文件的方式打开，请使用费{@code this.download}下载
	 *
	 * @param file 上传文件 {@link File}
	 * @param uploadPath 上传文件到AWS云存储路径，否则将上传到配置好的默认位置，不是必需的参数
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @return 上传成功则返回文件的存贮路径，可能包含多个路径
	 */
	List<String> uploadEncrypt(final File file, String uploadPath, String bucketName);


	/**
	 * 文件加密上传，将对上传的文件进行加密存储，存储到存储上后的文件将进行加密，无法使用原文件的方式打开，请使用费{@code this.download}下载
	 *
	 * @param file 上传文件 {@link File}
	 * @param uploadPath 上传文件到AWS云存储路径，否则将上传到配置好的默认位置，不是必需的参数
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @paramProgress 上传进度回调函数,不是必需的参数
	 * @return 上传成功则返回文件的存贮路径，可能包含多个路径
	 */
	List<String> uploadEncrypt(final File file, String uploadPath,String bucketName, ProgressCallback processcallback);
	/**
	 * 文件加密上传，将对上传的文件进行加密存储，存储到存储上后的文件将进行加密，无法使用原文件的方式打开，请使用费{@code this.download}下载
	 *
	 * @param file 上传文件 {@link File}
	 * @param uploadPath 上传文件到AWS云存储路径，否则将上传到配置好的默认位置，不是必需的参数
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @paramProgress 上传进度回调函数,不是必需的参数
	 * @param async 是否异步上传,true将使用异步上传，false使用同步上传,不是必需的参数
	 * @return 上传成功则返回文件的存贮路径，可能包含多个路径
	 */
	List<String> uploadEncrypt(final File file, String uploadPath, String bucketName, ProgressCallback processcallback, boolean async);

	/**
	 * 文件上传,不做分段处理
	 *
	 * @param file 上传文件 {@link File}
	 * @param uploadPath 上传文件到AWS云存储路径，否则将上传到配置好的默认位置，不是必需的参数
	 * @return 上传成功则返回文件的存贮路径，可能包含多个路径
	 */
	List<String> uploadVideo(final File file, String uploadPath);
	/**
	 * 文件上传,不做分段处理
	 *
	 * @param file 上传文件 {@link File}
	 * @param uploadPath 上传文件到AWS云存储路径，否则将上传到配置好的默认位置，不是必需的参数
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @return 上传成功则返回文件的存贮路径，可能包含多个路径
	 */
	List<String> uploadVideo(final File file, String uploadPath, String bucketName);

	/**
	 * 文件上传,不做分段处理
	 *
	 * @param file 上传文件 {@link File}
	 * @param uploadPath 上传文件到AWS云存储路径，否则将上传到配置好的默认位置，不是必需的参数
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @paramProgress 上传进度回调函数,不是必需的参数
	 * @return 上传成功则返回文件的存贮路径，可能包含多个路径
	 */
	List<String> uploadVideo(final File file, String uploadPath,String bucketName, ProgressCallback processcallback);
	/**
	 * 文件上传,不做分段处理
	 *
	 * @param file 上传文件 {@link File}
	 * @param uploadPath 上传文件到AWS云存储路径，否则将上传到配置好的默认位置，不是必需的参数
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @paramProgress 上传进度回调函数,不是必需的参数
	 * @param async 视频切片总是同步上传（上传完成后才删除临时文件），此参数不起作用,不是必需的参数
	 * @return 上传成功则返回文件的存贮路径，可能包含多个路径
	 */
	List<String> uploadVideo(final File file, String uploadPath, String bucketName, ProgressCallback processcallback,boolean async);

	/**
	 *  使用OSS将上传用户那边的文件流保存到后端保存为文件
	 *
	 * @param file 文件流forFile{@link MultipartFile}
	 * @param uploadPath 上传文件的路径
	 * @return 成功时返回文件的URL路径,失败时返回null
	 * @throws Exception
	 */
	String uploadByMultipartFile(final MultipartFile file, String uploadPath) throws Exception;
	/**
	 *  使用OSS将上传用户那边的文件流保存到后端保存为文件
	 *
	 * @param files 文件流数组forFiles{@link MultipartFile}
	 * @param uploadPath 上传文件的路径
	 * @return 成功时返回文件的URL路径,失败时返回null
	 * @throws Exception
	 */
	List<String> multiUploadByMultipartFile(final MultipartFile[] files, String uploadPath) throws Exception;


	/**
	 * 文件批量上传，内部使用异步上传，在本方法运行完成之前将一直阻塞,已加密的文件将加密存储，存储后下载的文件是已加密的文件
	 *
	 * @param files 待上传文件 {@link List List<File>}
	 * @param uploadPath 上传文件到AWS云存储路径，否则将上传到配置好的默认位置，不是必需的参数
	 * @return 上传成功则返回文件的存贮路径，可能包含多个路径
	 */
	List<String> uploadBatch(final List<File> files, String uploadPath);
	/**
	 * 文件批量上传，内部使用异步上传，在本方法运行完成之前将一直阻塞,已加密的文件将加密存储，存储后下载的文件是已加密的文件
	 *
	 * @param files 待上传文件 {@link List List<File>}
	 * @param uploadPath 上传文件到AWS云存储路径，否则将上传到配置好的默认位置，不是必需的参数
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @return 上传成功则返回文件的存贮路径，可能包含多个路径
	 */
	List<String> uploadBatch(final List<File> files, String uploadPath, String bucketName);
	/**
	 * 文件批量上传，内部使用异步上传，在本方法运行完成之前将一直阻塞,已加密的文件将加密存储，存储后下载的文件是已加密的文件
	 *
	 * @param files 待上传文件 {@link List List<File>}
	 * @param uploadPath 上传文件到AWS云存储路径，否则将上传到配置好的默认位置，不是必需的参数
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @paramProgress 上传进度回调函数,不是必需的参数
	 * @return 上传成功则返回文件的存贮路径，可能包含多个路径
	 */
	List<String> uploadBatch(final List<File> files, String uploadPath, String bucketName, ProgressCallback processcallback);
	/**
	 * 文件批量上传，内部使用异步上传，在本方法运行完成之前将一直阻塞,已加密的文件将加密存储，存储后下载的文件是已加密的文件
	 *
	 * @param files 待上传文件 {@link List List<File>}
	 * @param uploadPath 上传文件到AWS云存储路径，否则将上传到配置好的默认位置，不是必需的参数
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @paramProgress 上传进度回调函数,不是必需的参数
	 * @param async 是否异步上传,true将使用异步上传，false使用同步上传,不是必需的参数
	 * @return 上传成功则返回文件的存贮路径，可能包含多个路径
	 */
	List<String> uploadBatch(final List<File> files, String uploadPath,String bucketName, ProgressCallback processcallback, boolean async);

	/**
	 * 文件批量上传，内部使用异步上传，在本方法运行完成之前将一直阻塞
	 *
	 * @param files 待上传文件 {@link List List<File>}
	 * @param uploadPath 上传文件到AWS云存储路径，否则将上传到配置好的默认位置，不是必需的参数
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @paramProgress 上传进度回调函数,不是必需的参数
	 * @param async 是否异步上传,true将使用异步上传，false使用同步上传,不是必需的参数
	 * @param encrypted 是否加密，true文件将被加密存储，false将直接存储，不是必需的参数
	 * @return 上传成功则返回文件的存贮路径，可能包含多个路径
	 */
	List<String> uploadBatch(final List<File> files, String uploadPath,String bucketName, ProgressCallback processcallback, boolean async,boolean encrypted);


	/**
	 * 下载文件
	 *
	 * @param key 文件的路径
	 * @param downloadPath 文件的存贮路径（本地），如果是目录，则使用AWS存储的路径，F：/car/2019/04/25/ as F：/car/2019/04/25/xxx.png
	 *
	 */
	void downloadFile(final String key, String outPutPath);
	/**
	 * 下载文件
	 *
	 * @param key 文件的路径
	 * @param downloadPath 文件的存贮路径（本地），如果是目录，则使用AWS存储的路径，F：/car/2019/04/25/ as F：/car/2019/04/25/xxx.png
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 *
	 */
	void downloadFile(final String key, String outPutPath,String bucketName);
	/**
	 * 下载文件
	 *
	 * @param key 文件的路径
	 * @param downloadPath 文件的存贮路径（本地），如果是目录，则使用AWS存储的路径，F：/car/2019/04/25/ as F：/car/2019/04/25/xxx.png
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @paramProgress 上传进度回调函数,不是必需的参数
	 *
	 */
	void downloadFile(final String key, String outPutPath,String bucketName, ProgressCallback processcallback);

	/**
	 * 下载文件
	 *
	 * @param key 文件的路径
	 * @param downloadPath 文件的存贮路径（本地），如果是目录，则使用AWS存储的路径，F：/car/2019/04/25/ as F：/car/2019/04/25/xxx.png
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @paramProgress 上传进度回调函数,不是必需的参数
	 * @param async 是否异步上传,true将使用异步上传，false使用同步上传,不是必需的参数
	 *
	 */
	void downloadFile(final String key, String outPutPath, String bucketName, ProgressCallback processcallback, boolean async);

	/**
	 * 下载文件
	 *
	 * @param key 文件的路径
	 * @param downloadPath 文件的存贮路径（本地），如果是目录，则使用AWS存储的路径，F：/car/2019/04/25/ as F：/car/2019/04/25/xxx.png
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @paramProgress 上传进度回调函数,不是必需的参数
	 * @param async 是否异步上传,true将使用异步上传，false使用同步上传,不是必需的参数
	 * @param decrypted 下载已加密文件，将进行解密后进行存贮，不是必需的参数
	 *
	 */
	void downloadFile(final String key, String outPutPath,String bucketName, ProgressCallback processcallback, boolean async, boolean decrypted);


	/**
	 * 获取文件流
	 *
	 * @param key 文件的路径
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 *
	 */
	InputStream downloadFileStream(final String key,String bucketName);
	/**
	 * 获取文件流
	 *
	 * @param key 文件的路径
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @param decrypted 下载已加密文件，将进行解密后进行存贮，不是必需的参数
	 *
	 */
	InputStream downloadFileStream(final String key,String bucketName, boolean decrypted);


	/**
	 * 下载目录，下载文件夹(key为路径，outPutPath亦必须为文件夹路径)
	 *
	 * @param key 文件的路径
	 * @param downloadPath 文件的存贮路径（本地），如果是目录，则使用AWS存储的路径，F：/car/2019/04/25/ as F：/car/2019/04/25/xxx.png
	 *
	 */
	void downloadDir(final String key, String outPutPath);
	/**
	 * 下载目录，下载文件夹(key为路径，outPutPath亦必须为文件夹路径)
	 *
	 * @param key 文件的路径
	 * @param downloadPath 文件的存贮路径（本地），如果是目录，则使用AWS存储的路径，F：/car/2019/04/25/ as F：/car/2019/04/25/xxx.png
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 *
	 */
	void downloadDir(final String key, String outPutPath,String bucketName);
	/**
	 * 下载目录，下载文件夹(key为路径，outPutPath亦必须为文件夹路径)
	 *
	 * @param key 文件的路径
	 * @param downloadPath 文件的存贮路径（本地），如果是目录，则使用AWS存储的路径，F：/car/2019/04/25/ as F：/car/2019/04/25/xxx.png
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @paramProgress 上传进度回调函数,不是必需的参数
	 */
	void downloadDir(final String key, String outPutPath,String bucketName, ProgressCallback processcallback);

	/**
	 * 下载目录，下载文件夹(key为路径，outPutPath亦必须为文件夹路径)
	 * 注意该功能尚未实现
	 * @param key 文件的路径
	 * @param downloadPath 文件的存贮路径（本地），如果是目录，则使用AWS存储的路径，F：/car/2019/04/25/ as F：/car/2019/04/25/xxx.png
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @paramProgress 上传进度回调函数,不是必需的参数
	 * @param async 是否异步上传,true将使用异步上传，false使用同步上传,不是必需的参数
	 */
	void downloadDir(final String key, String outPutPath, String bucketName, ProgressCallback processcallback, boolean async);


	/**
	 * 下载目录，下载文件夹(key为路径，outPutPath亦必须为文件夹路径)
	 * 注意该功能尚未实现
	 * @param key 文件的路径
	 * @param downloadPath 文件的存贮路径（本地），如果是目录，则使用AWS存储的路径，F：/car/2019/04/25/ as F：/car/2019/04/25/xxx.png
	 * @param bucketName 云存储的桶名称,不是必需的参数
	 * @paramProgress 上传进度回调函数,不是必需的参数
	 * @param async 是否异步上传,true将使用异步上传，false使用同步上传,不是必需的参数
	 * @param decrypted 下载已加密文件，将进行解密后进行存贮，不是必需的参数
	 */
	void downloadDir(final String key, String outPutPath,String bucketName, ProgressCallback processcallback, boolean async, boolean decrypted);

	/**
	 * 删除云端文件,使用{@code this.bucketName}作为默认的桶名称
	 *
	 * @param key 文件路径（相对路径），也可能直接为文件名称
  	 */
	void delete(String key);
	/**
	 * 删除云端文件,
	 *
	 * @param key 文件路径（相对路径），也可能直接为文件名称
	 * @param bucketName 云端存储的桶名称
	 */
	void delete(String fileKey, String bucketName);
	/**
	 *  批量删除云端文件,使用{@code this.bucketName}作为默认的桶名称
	 *
	 * @param keys String列表,文件路径（相对路径），也可能直接为文件名称
	 */
	void deleteBatch(List<String> keys);
	/**
	 * 批量删除云端文件
	 *
	 * @param keys String列表,文件路径（相对路径），也可能直接为文件名称
	 * @param bucketName 云端存储的桶名称
	 */
	void deleteBatch(List<String> keys, String bucketName);

	/**
	 * 获取桶的文件列表,使用{@code this.bucketName}作为默认的桶名称
	 *
	 * @return List<String>, 桶中文件列表
	 */
	List<String> listFiles();

	/**
	 * 获取桶的文件列表,
	 *
	 * @param bucketName 桶名称
	 * @return List<String>, 桶中文件列表
	 */
	List<String> listFiles(String bucketName);
	/**
	 * 获取桶的文件列表,
	 *
	 * @param bucketName 桶名称
	 * @param prefix 过滤本目录下的文件
	 * @return List<String>, 桶中文件列表
	 */
	List<String> listFiles(String bucketName, String prefix);

	/**
	 * 获取云端文件的预签名,使用{@code this.bucketName}作为默认的桶名称
	 *
	 * @param keyName 对象名称 ,文件路径（相对路径），也可能直接为文件名称
	 * @return @link URL,文件的预签名
	 */
	URL preSignFileUrl(String keyName);
	/**
	 * 获取云端文件的预签名,使用{@code this.bucketName}作为默认的桶名称
	 *
	 * @param keyName 对象名称 ,文件路径（相对路径），也可能直接为文件名称
	 * @param expTimeMillis 有效期,时间毫秒
	 * @return @link URL,文件的预签名
	 */
	URL preSignFileUrl(String keyName, long expTimeMillis);
	/**
	 * 获取云端文件的预签名
	 *
	 * @param bucketName 云端存储的桶名称
	 * @param keyName 对象名称 ,文件路径（相对路径），也可能直接为文件名称
	 * @param expTimeMillis 有效期,时间毫秒
	 * @return @link URL,文件的预签名
	 */
	URL preSignFileUrl(String bucketName, String keyName, long expTimeMillis);

	/**
	 * 获取云端文件的预签名
	 *
	 * @param bucketName 云端存储的桶名称
	 * @param keyName 对象名称 ,文件路径（相对路径），也可能直接为文件名称
	 * @param expTimeMillis 有效期,时间毫秒
	 * @param pathStyleAccess 样式
	 * @return @link URL,文件的预签名
	 */
	URL preSignFileUrl(String bucketName, String keyName, long expTimeMillis, boolean pathStyleAccess);
}
