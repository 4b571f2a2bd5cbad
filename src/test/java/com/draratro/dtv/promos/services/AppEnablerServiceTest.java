/*
 * Runs AppEnablerService jobs under Robolectric and checks that the enable_type extra decides
 * whether the launcher activity component is switched on or off. The app-enabled flag in
 * PromoPrefsStore follows the component state. A disable request shows its effects at once, while
 * a determine request finishes its job only after provisioning has been synced, so that test polls
 * until the job reports finished.
 */
package com.draratro.dtv.promos.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PersistableBundle;
import app.core.PromoPrefsStore;
import com.draratro.dtv.promos.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class AppEnablerServiceTest {
    private Context context;
    private ComponentName launcher;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        launcher = new ComponentName(context, MainActivity.class);
    }

    /**
     * JobParameters is not built through a constructor here; a shadow instance is created and its
     * private extras field is set by reflection to carry the enable_type string.
     */
    private static JobParameters job(String enableType) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("enable_type", enableType);
        JobParameters params = Shadow.newInstanceOf(JobParameters.class);
        ReflectionHelpers.setField(params, "extras", extras);
        return params;
    }

    @Test
    public void jobExtrasSwitchTheLauncher() {
        AppEnablerService service = Robolectric.buildService(AppEnablerService.class).create().get();
        // onStartJob returns true for both job types tested, yet the disable effects are already
        // visible without any settling.
        assertTrue(service.onStartJob(job("disable_app")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager().getComponentEnabledSetting(launcher));
        assertFalse(PromoPrefsStore.getInstance(context).isAppEnabled());

        // asked to decide, it syncs the provisioning, which makes the app available here
        AppEnablerService deciding = Robolectric.buildService(AppEnablerService.class).create().get();
        assertTrue(deciding.onStartJob(job("determine_app_enablement")));
        // Polls up to 50 rounds of Host.settle(200), stopping as soon as the service has marked
        // the job finished.
        for (int i = 0; i < 50 && !shadowOf(deciding).getIsJobFinished(); i++) {
            Host.settle(200);
        }
        assertTrue(shadowOf(deciding).getIsJobFinished());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager().getComponentEnabledSetting(launcher));
        assertTrue(PromoPrefsStore.getInstance(context).isAppEnabled());
    }
}
