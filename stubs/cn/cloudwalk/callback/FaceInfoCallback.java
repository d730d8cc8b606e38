/* Stand-in for the CloudWalk liveness SDK (cn.cloudwalk), a closed licensed device SDK not served by any registry: only the members the app calls. */
package cn.cloudwalk.callback;

import cn.cloudwalk.jni.FaceInfo;

/** Face detection events. */
public interface FaceInfoCallback {
    void detectFaceInfo(FaceInfo[] faceInfos, int count);

    void detectFinished();
}
