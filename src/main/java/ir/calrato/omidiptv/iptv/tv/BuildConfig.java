package ir.calrato.omidiptv.iptv.tv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "ir.calrato.omidiptv.iptv.tv";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 10080000;
    public static final String VERSION_NAME = "1.8.0";
}
