/*
 * Holds process-wide mutable state: the credentials and two web domains, which a settings reply
 * can replace at runtime.
 */
package com.solterio;

public class Global {
    public static String appId;
    public static String secret;
    public static String webDomain = "zoom.us";
    public static String webDomain2 = "zoom.com.cn";
}
