/* Stand-in for the CloudWalk liveness SDK (cn.cloudwalk), a closed licensed device SDK not served by any registry: only the members the app calls. */
package cn.cloudwalk.callback;

/** Liveness events. */
public interface LivessCallBack {
    void detectLivess(int livessRet, byte[] data);

    void detectInfo(int state);

    void detectReady();

    void OnActionNotStandard(int action);
}
