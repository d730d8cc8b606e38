/* Stand-in for the Tencent identity SDK (com.tencent.authsdk), a closed SDK not served by any registry: only the members the app calls. */
package com.tencent.authsdk;

/** What a verification is started with: service address, app id, package, signature and scene. */
public class AuthConfig {
    final String baseUrl;
    final String appId;
    final String packageName;
    final String signature;
    final String sceneId;

    private AuthConfig(Builder b) {
        baseUrl = b.baseUrl;
        appId = b.appId;
        packageName = b.packageName;
        signature = b.signature;
        sceneId = b.sceneId;
    }

    public static class Builder {
        private final String baseUrl;
        private final String appId;
        private final String packageName;
        private String signature;
        private String sceneId;

        public Builder(String baseUrl, String appId, String packageName) {
            this.baseUrl = baseUrl;
            this.appId = appId;
            this.packageName = packageName;
        }

        /** The login signature the app's server issued for this verification. */
        public Builder signature(String signature) {
            this.signature = signature;
            return this;
        }

        public Builder sceneID(String sceneId) {
            this.sceneId = sceneId;
            return this;
        }

        public AuthConfig build() {
            return new AuthConfig(this);
        }
    }
}
