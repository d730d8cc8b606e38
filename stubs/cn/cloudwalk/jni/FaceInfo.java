/* Stand-in for the CloudWalk liveness SDK (cn.cloudwalk), a closed licensed device SDK not served by any registry: only the members the app calls. */
package cn.cloudwalk.jni;

/** One detected face. The stand-in never detects any, and the app reads no member of it. */
public class FaceInfo {
}
