/*
 * Read-only holder for an update-check response: success flags the call, and appVersion carries
 * the Android download link, the minimum and latest version codes, a must-update flag, the version
 * name and the release notes. There are no setters, so the fields are filled only by something
 * that writes them directly, and appVersion stays null if nothing filled it.
 */
package com.fentador.qcdzhapp.bean;

/**
 * 版本检查结果（appUpdate 的返回值）。版本号均为字符串，由调用方转换。
 */
public class VersionBean {

    private boolean success;
    private AppVersionBean appVersion;

    public boolean isSuccess() {
        return success;
    }

    public AppVersionBean getAppVersion() {
        return appVersion;
    }

    public static class AppVersionBean {
        private String androidDownLoadUrl;
        private String androidMinVersionCode;
        private String androidVersionCode;
        /** 是否必须升级 */
        private String androidIfNeed;
        private String androidVersionName;
        /** 更新说明 */
        private String androidMsg;

        public String getAndroidDownLoadUrl() {
            return androidDownLoadUrl;
        }

        public String getAndroidMinVersionCode() {
            return androidMinVersionCode;
        }

        public String getAndroidVersionCode() {
            return androidVersionCode;
        }

        public String getAndroidIfNeed() {
            return androidIfNeed;
        }

        public String getAndroidVersionName() {
            return androidVersionName;
        }

        public String getAndroidMsg() {
            return androidMsg;
        }
    }
}
