/*
 * Starts a plain Application under Robolectric and checks the package name, that the launcher
 * mipmap loads as a drawable, and that ids read through three id classes agree.
 */
package com.fentador.qcdzhapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The build's resource pipeline: aapt's R ids resolve in the app's resource table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildResourcesTest {
    @Test
    public void appResourcesAreReachableUnderEveryRPackage() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.fentador.qcdzhapp.ha", context.getPackageName());
        assertNotNull(context.getDrawable(R.mipmap.launcher));
        // Both classes must give the same int for AppTheme, so code in either package resolves the
        // same style.
        assertEquals(R.style.AppTheme, com.obrilio.zsgs.R.style.AppTheme);
        // The launcher id read through R2 must match too.
        assertEquals(R.mipmap.launcher, R2.mipmap.launcher);
    }
}
