package config;

/**
 * 构建开关。ISDEBUG为true时不启动Bugly崩溃上报
 */
public final class BuildConfig {
    public static final Boolean ISDEBUG = Boolean.TRUE;

    private BuildConfig() {}
}
