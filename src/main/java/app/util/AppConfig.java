/*
 * Supplies the image server base address, reading the system property anew on every call.
 */
package app.util;

/**
 * 应用配置
 */
public final class AppConfig {

    private AppConfig() {}

    /**
     * 图片服务器地址，相对图片路径拼在其后。可用系统属性 app.imageBaseUrl 指定
     */
    public static String imageBaseUrl() {
        return System.getProperty("app.imageBaseUrl", "http://203.0.113.10:8000/");
    }
}
