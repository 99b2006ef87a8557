package app.shadowsocks.util;

/**
 * Preparation step before a proxy test; nothing needs preparing here.
 */
public final class BaseAnalysisUtil {
    public static final BaseAnalysisUtil instance = new BaseAnalysisUtil();

    public void prepare() {
    }
}
