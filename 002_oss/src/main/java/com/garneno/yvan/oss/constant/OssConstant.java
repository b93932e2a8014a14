/*
 * String keys naming the two storage providers, "aws" and "ali".
 */
package com.garneno.yvan.oss.constant;

public class OssConstant {

    public static final String AWS = "aws";
    public static final String ALI = "ali";
}
