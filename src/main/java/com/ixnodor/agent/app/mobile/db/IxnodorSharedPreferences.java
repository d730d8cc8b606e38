/*
 * Wraps one private preferences file, Ixnodor_Crash_ANR, behind a lazily created singleton; each
 * write commits synchronously and reports whether it was stored.
 */
package com.ixnodor.agent.app.mobile.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;

public class IxnodorSharedPreferences {

    private static final String CRASH_ANR_SHARED = "Ixnodor_Crash_ANR";

    private static final String TAG = "IxnodorSharedPreferences";

    private static IxnodorSharedPreferences mCWSharedPreferences = null;

    private static android.content.SharedPreferences mSharedPreferences = null;

    /**
     * MobileDispatcher.mAPPContext must be set before the first getInstance call; the static
     * SharedPreferences handle is created only once.
     */
    private IxnodorSharedPreferences() {
        if(mSharedPreferences == null){
            mSharedPreferences = MobileDispatcher.mAPPContext.getSharedPreferences(CRASH_ANR_SHARED,Context.MODE_PRIVATE);
        }
    }

    public static IxnodorSharedPreferences getInstance() {
        if(mCWSharedPreferences == null){
            mCWSharedPreferences = new IxnodorSharedPreferences();
        }
        return mCWSharedPreferences;
    }

    public android.content.SharedPreferences getSharedPreferences(){
        return mSharedPreferences;
    }

    /**
     * Returns null for a missing key or when no preferences handle exists.
     */
    public String getString(String key){
        String str = null;
        if (mSharedPreferences != null){
            str = mSharedPreferences.getString(key,null);
        }else {
            CLog.d("[IXNODOR]","mSharedPreferences is null.");
        }
        return str;
    }

    /**
     * commit() writes to disk before returning, so true means the value is stored; false means the
     * handle is missing or the commit failed.
     */
    public boolean putString(String key,String str){
        if (mSharedPreferences != null){
            android.content.SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.putString(key,str);
            return mEditor.commit();
        }else {
            CLog.d("[IXNODOR]","mSharedPreferences is null.");
        }
        return false;
    }

    /**
     * Same contract as putString; insert_ rebuilds its key index only when this returns true.
     */
    public boolean removeKey(String key){
        if (mSharedPreferences != null){
            android.content.SharedPreferences.Editor mEditor = mSharedPreferences.edit();
            mEditor.remove(key);
            return mEditor.commit();
        }else {
            CLog.d("[IXNODOR]","mSharedPreferences is null.");
        }
        return false;
    }
}
