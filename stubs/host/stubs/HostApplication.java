// Stand-in for the part of Android's process start that Robolectric leaves out: before
// Application.onCreate, Android creates the content providers the manifest declares; here that is
// androidx.startup's InitializationProvider, which initialises WorkManager (what the work-runtime
// AAR's manifest adds). Then the app's own MainApplication.onCreate runs. Named as the
// application in src/test/resources/robolectric.properties.
package stubs;

import android.content.pm.PackageManager;
import androidx.startup.InitializationProvider;
import com.draratro.dtv.promos.application.MainApplication;

public class HostApplication extends MainApplication {
    @Override
    public void onCreate() {
        new InitializationProvider().attachInfo(this, getPackageManager()
                .resolveContentProvider(getPackageName() + ".androidx-startup", PackageManager.GET_META_DATA));
        super.onCreate();
    }
}
