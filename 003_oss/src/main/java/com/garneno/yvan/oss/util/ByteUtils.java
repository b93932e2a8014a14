package com.garneno.yvan.oss.util;

import org.apache.commons.io.IOUtils;

/**
 * 字节流工具，沿用commons-io
 */
public class ByteUtils extends IOUtils {
}
