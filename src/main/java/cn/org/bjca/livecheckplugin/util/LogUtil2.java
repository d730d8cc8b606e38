package cn.org.bjca.livecheckplugin.util;

/**
 * 日志标签
 */
public class LogUtil2 {

    private static final String PREFIX = "LiveCheck-";
    /** Log tags are limited to 23 characters on older releases. */
    private static final int MAX_TAG_LENGTH = 23;

    public static String makeTag(String name) {
        String tag = PREFIX + name;
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }
}
