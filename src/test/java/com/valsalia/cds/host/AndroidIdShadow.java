package com.valsalia.cds.host;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * The host lacks the device id that every Android device has: Settings.Secure.ANDROID_ID reads
 * as a fixed id here until a test puts another one.
 */
@Implements(Settings.Secure.class)
public class AndroidIdShadow extends ShadowSettings.ShadowSecure {
    public static final String ANDROID_ID = "robolectric-display";

    @Implementation
    protected static String getString(ContentResolver resolver, String name) {
        String value = ShadowSettings.ShadowSecure.getString(resolver, name);
        return value == null && Settings.Secure.ANDROID_ID.equals(name) ? ANDROID_ID : value;
    }
}
