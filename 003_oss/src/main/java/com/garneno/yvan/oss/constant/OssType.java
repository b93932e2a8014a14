/*
 * Names the two object-storage back ends, AWS and ALI, by constant only.
 */
package com.garneno.yvan.oss.constant;

/**
 * oss实现类型
 */
public enum OssType {
    AWS,ALI
}
