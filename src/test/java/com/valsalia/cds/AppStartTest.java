package com.valsalia.cds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.test.core.app.ActivityScenario;

import com.valsalia.cds.activities.PairingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherShowsPairingScreen() {
        try (ActivityScenario<PairingActivity> scenario = ActivityScenario.launch(PairingActivity.class)) {
            scenario.onActivity(activity -> {
                TextView version = activity.findViewById(R.id.versionText);
                assertEquals("Version 1.8", version.getText().toString());
                assertTrue(((TextView) activity.findViewById(R.id.deviceNameText)).getText().toString().startsWith("Device name: "));
            });
        }
    }
}
