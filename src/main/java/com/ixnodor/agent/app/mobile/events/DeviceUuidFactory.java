package com.ixnodor.agent.app.mobile.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * A stable id for this install: a name-based UUID of ANDROID_ID, or a random UUID where there is
 * none, kept in the agent's preferences so it does not change between runs.
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "Ixnodor_device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    /** The ANDROID_ID that many devices of one early Android release share. */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    private static volatile UUID uuid;
    private static volatile String deviceValue = "";

    public DeviceUuidFactory(Context context) {
        if (uuid != null) {
            return;
        }
        synchronized (DeviceUuidFactory.class) {
            if (uuid != null) {
                return;
            }
            String androidId = null;
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ignored) {
            }
            if (androidId != null && !androidId.equals("") && !androidId.equals(SHARED_ANDROID_ID)) {
                deviceValue = androidId;
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String saved = prefs.getString(PREFS_DEVICE_ID, null);
            if (saved != null) {
                try {
                    uuid = UUID.fromString(saved);
                } catch (IllegalArgumentException ignored) {
                }
            }
            if (uuid == null) {
                if (!deviceValue.equals("")) {
                    try {
                        uuid = UUID.nameUUIDFromBytes(deviceValue.getBytes("UTF-8"));
                    } catch (Exception e) {
                        uuid = UUID.randomUUID();
                    }
                } else {
                    uuid = UUID.randomUUID();
                }
                prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }

    /** The ANDROID_ID the id was made from, or "" when there was none. */
    public String getDeviceValue() {
        return deviceValue;
    }
}
