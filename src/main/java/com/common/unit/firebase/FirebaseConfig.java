/*
 * Lazily created singleton around Firebase Remote Config. The constructor sets a one-hour minimum
 * fetch interval and loads defaults from an XML resource. getRemoteConfig fetches and activates
 * server values in the background, and getABTest reads the "testconfig" key. Until a fetch
 * completes, getABTest returns the value from the XML defaults.
 */
package com.common.unit.firebase;

import com.common.unit.ALog;
import com.common.unit.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class FirebaseConfig {
    private static final String TAG = FirebaseConfig.class.getSimpleName();
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private static volatile FirebaseConfig instance;
    private FirebaseRemoteConfig mFirebaseRemoteConfig = null;

    public static FirebaseConfig getInstance(){
        if (instance == null) {
            synchronized (FirebaseConfig.class) {
                if (instance == null) {

                    instance = new FirebaseConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Both settings calls return tasks that are not awaited, so construction returns before the
     * interval and defaults are applied.
     */
    private FirebaseConfig() {
        // Get Remote Config instance.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Set the minimum fetch interval.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Set default Remote Config parameter values.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    /**
     * 更新Remote Config
     */
    public void getRemoteConfig() {

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // The result is true when fetchAndActivate activated newly fetched values,
                        // and false when nothing new was activated.
                        boolean updated = task.getResult();
                        if (updated) {
                            mFirebaseRemoteConfig.activate();
                        }
                        ALog.d(TAG, "getRemoteConfig success update :" + task.isSuccessful());
                    } else {
                        ALog.d(TAG, "getRemoteConfig fail");
                    }
                });
    }

    /**
     * Reads the activated value of the testconfig key. FirebaseHelper attaches this value to every
     * event it logs.
     */
    public String getABTest() {
        return mFirebaseRemoteConfig.getString("testconfig");
    }
}
