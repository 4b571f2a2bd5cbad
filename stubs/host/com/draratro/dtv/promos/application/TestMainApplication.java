// Stand-in for the device's start of WorkManager: on a TV, androidx.startup's InitializationProvider
// (from the work-runtime AAR's manifest) initialises WorkManager before Application.onCreate.
// Robolectric installs no content provider before onCreate, but it runs Test<Application> when one
// is on the class path: this one initialises work-testing's WorkManager, then starts MainApplication.
// The last test's app may still have threads running that took the app's singletons meanwhile:
// they are dropped again right before this process's first call.
package com.draratro.dtv.promos.application;

import androidx.work.testing.WorkManagerTestInitHelper;
import stubs.NewProcess;

public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        WorkManagerTestInitHelper.initializeTestWorkManager(this);
        NewProcess.clearSingletons();
        super.onCreate();
    }
}
