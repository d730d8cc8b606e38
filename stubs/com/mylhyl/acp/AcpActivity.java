/* Stand-in for the Acp permission library (com.mylhyl.acp), not served by any registry: only the members the app calls. */
package com.mylhyl.acp;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Invisible helper that asks the platform for the permissions handed over by {@link Acp} and
 * passes the answer back. Declare it in the manifest with a translucent, title-less theme.
 */
public class AcpActivity extends Activity {
    private static final int REQUEST_CODE = 0x0acb;

    private int requestId;
    private String[] permissions;
    private boolean delivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
        requestId = getIntent().getIntExtra(Acp.EXTRA_REQUEST_ID, 0);
        permissions = getIntent().getStringArrayExtra(Acp.EXTRA_PERMISSIONS);
        if (permissions == null || permissions.length == 0) {
            finishWith(new ArrayList<String>());
            return;
        }
        if (savedInstanceState == null) {
            requestPermissions(permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, names, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(names[i]);
            }
        }
        if (names.length == 0) {
            // An interrupted request reports no names: treat everything asked for as refused.
            denied.addAll(Arrays.asList(permissions));
        }
        finishWith(denied);
    }

    @Override
    protected void onDestroy() {
        if (!delivered && isFinishing()) {
            delivered = true;
            Acp.getInstance(this).deliver(requestId, new ArrayList<>(Arrays.asList(permissions == null ? new String[0] : permissions)));
        }
        super.onDestroy();
    }

    private void finishWith(List<String> denied) {
        delivered = true;
        finish();
        Acp.getInstance(this).deliver(requestId, denied);
    }
}
