/* Stands in for the app's own server (which cannot be had here): app update "appUpdate"
   (VersionUtil, VersionBean) and the download of the APK bytes the server holds. */
package server;

final class VersionActions {

    /** Download path of the APK (a leading /ICPSP is accepted as well). */
    static final String APK_PATH = "/download/app.apk";

    private VersionActions() {
    }

    static void register(Dispatcher d) {
        // params: none.  reply: {"success":true,"appVersion":{"androidDownLoadUrl":"http://.../download/app.apk",
        //   "androidMinVersionCode":"0","androidVersionCode":"0","androidIfNeed":"false",
        //   "androidVersionName":"1.0","androidMsg":""}}
        d.action("appUpdate", (req, st) -> {
            ServerState.Version v = st.version();
            return Reply.ok("appVersion", Json.obj(
                    "androidDownLoadUrl", req.baseUrl + APK_PATH,
                    "androidMinVersionCode", String.valueOf(v.minVersionCode),
                    "androidVersionCode", String.valueOf(v.versionCode),
                    "androidIfNeed", String.valueOf(v.ifNeed),
                    "androidVersionName", v.versionName,
                    "androidMsg", v.msg));
        });

        // GET: the APK bytes, or 404 when the server holds none.
        d.path(APK_PATH, (req, st) -> {
            byte[] apk = st.apk();
            if (apk == null) return Reply.text(404, "no apk");
            return Reply.bytes(200, "application/vnd.android.package-archive", apk)
                    .header("Content-Disposition", "attachment; filename=\"app.apk\"");
        });
    }
}
