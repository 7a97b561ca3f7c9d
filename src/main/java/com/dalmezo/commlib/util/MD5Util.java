/*
 * Hashes a string with MD5 and returns the digest as 32 upper-case hex digits, wrapping any
 * failure in a RuntimeException.
 */
package com.dalmezo.commlib.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5Util {

    /**
     * MD5加密
     */
    public static String getMD5(String text) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(text.getBytes());
            // BigInteger drops leading zero digits, so a digest starting with byte 0x0A yields 31
            // digits and fillMD5 restores the missing zero. getBytes uses the platform default
            // charset.
            return fillMD5(new BigInteger(1, messageDigest.digest()).toString(16)).toUpperCase();
        } catch (Exception e) {
            throw new RuntimeException("MD5加密错误:" + e.getMessage(), e);
        }
    }

    /**
     * 检验加密后的密码是否为32位,不足补充0
     */
    private static String fillMD5(String md5) {
        return md5.length() == 32 ? md5 : fillMD5("0" + md5);
    }

}
