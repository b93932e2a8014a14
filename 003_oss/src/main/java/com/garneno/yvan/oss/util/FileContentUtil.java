package com.garneno.yvan.oss.util;

import com.garneno.yvan.oss.constant.FileType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileContentUtil {

    private static final Logger logger = LoggerFactory.getLogger(FileContentUtil.class);

    /**
     * 获取文件真实后缀
     *
     * @param file 文件
     * @return String 结果
     */
    public static String getFileContent(byte[] file) {
        byte[] b = new byte[28];
        try {
            System.arraycopy(file, 0, b, 0, 28);
        } catch (IndexOutOfBoundsException e) {
            logger.error(e.getMessage(), e);
        } catch (ArrayStoreException e) {
            logger.error(e.getMessage(), e);
        }
        String content = bytesToHexString(b);
        FileType type = FileType.getFileType(content);
        if (null == type) {
            return null;
        }

        return type.getSuffix();
    }

    /**
     * 是否合法后缀名
     * 1、限制范围[A-Za-z0-9]
     * 2、不允许全是数字
     *
     * @param suffix suffix
     * @return boolean
     */
    public static boolean validateSuffix(String suffix) {
        String regex = "^[A-Za-z0-9]+$";
        boolean isMatch = Pattern.matches(regex, suffix);
        if (!isMatch) {
            return isMatch;
        }
        regex = "^[\\d]+$";
        isMatch = Pattern.matches(regex, suffix);
        return !isMatch;
    }

    /**
     * 通过二进制流判断文件类型
     *
     * @param bis      file流，使用完后注意关流
     * @param fileName 原文件名
     * @return file content
     */
    public static String getFileNameByBinaryContent(BufferedInputStream bis, String fileName) {
        bis.mark(32);
        //附件名如果没有扩展名，读取文件真实后缀，优先从绑定的文件流中获取
        String fileSuffix = FilenameUtils.getExtension(fileName);
        if (null == fileSuffix || fileSuffix.isEmpty() || !FileContentUtil.validateSuffix(fileSuffix)) {
            byte[] b = new byte[32];
            try {
                bis.read(b);
                String suffix = FileContentUtil.getFileContent(b);
                fileName = null == suffix ? fileName : String.format("%s.%s", fileName, suffix);
                bis.reset();
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        return fileName;
    }

    /**
     * bytes转换成16进制
     *
     * @param b b
     * @return String 结果
     */
    private static String bytesToHexString(byte[] b) {
        StringBuilder stringBuilder = new StringBuilder();
        if (b == null || b.length <= 0) {
            return null;
        }
        for (int i = 0; i < b.length; i++) {
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static void main(String[] args) {
        System.out.println(validateSuffix("12"));
        System.out.println(validateSuffix("mp3"));
    }
}
