package com.garneno.yvan.oss.util;

/**
 * 字符串工具，沿用commons-lang3
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
