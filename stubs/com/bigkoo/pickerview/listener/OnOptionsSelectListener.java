/* Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview), not served by any registry: only the members the app calls. */
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Receives the confirmed option indexes; only the first column is used by a one-list picker. */
public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
