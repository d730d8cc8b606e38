/*
 * Holds the fields of the server-config request and writes them as one JSON object, adding a fixed
 * "os" value of "android" that no field controls.
 */
package com.ixnodor.agent.app.mobile.events;

/** Body of the server-config request; timestamp is in seconds. */
public class MConfigRequest extends EventBase {
    public String appKey = "";
    public String appVer = "";
    public long timestamp = 0;

    @Override
    public String toString() {
        return new Json()
                .str("appKey", appKey)
                .str("appVer", appVer)
                .str("os", "android")
                .num("timestamp", timestamp)
                .toString();
    }
}
