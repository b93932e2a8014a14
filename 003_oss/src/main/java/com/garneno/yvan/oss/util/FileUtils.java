package com.garneno.yvan.oss.util;

/**
 * 文件工具，沿用commons-io
 */
public class FileUtils extends org.apache.commons.io.FileUtils {
}
