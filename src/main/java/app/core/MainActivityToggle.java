/*
 * Shows or hides the launcher entry point by enabling or disabling the MainActivity component
 * through PackageManager. PromoPrefsStore keeps a flag that mirrors the last state applied.
 * updateComponentState reads the stored provision and calls enableMainActivity or
 * disableMainActivity only when the provision's availability differs from that flag.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.draratro.dtv.promos.MainActivity;
import com.draratro.dtv.promos.model.ProvisionV2;

public class MainActivityToggle {
	public static final String TAG = "b";

	public Context context;

	public MainActivityToggle(Context context) {
		this.context = context;
	}

	/**
	 * DONT_KILL_APP keeps the running process alive while the component state changes.
	 */
	public static void disableMainActivity(Context context) {
		Log.i(TAG, "disabling main activity");
		PackageManager pm = context.getPackageManager();
		if ( pm == null ) {
			Log.e(TAG, "package manager is null, can't disable app");
			return;
		}
		try {
			pm.setComponentEnabledSetting(
					new ComponentName( context, MainActivity.class),
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP
			);
			// The flag is written only after setComponentEnabledSetting returns. If that call
			// throws, the exception is printed and the flag keeps its old value.
			PromoPrefsStore.getInstance(context).setAppEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void enableMainActivity(Context context) {
		Log.i(TAG, "enabling main activity");
		PackageManager pm = context.getPackageManager();
		if ( pm == null ) {
			Log.e(TAG, "package manager is null, can't enable app");
			return;
		}
		try {
			pm.setComponentEnabledSetting(
					new ComponentName( context, MainActivity.class),
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP
			);
			PromoPrefsStore.getInstance(context).setAppEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when no provision is stored.
	 */
	public void updateComponentState() {

		ProvisionV2 p = ProvisionV2.GetProvisionItem(context);
		if (p == null)
			return;

		// A Boolean that is null counts the same as false, so a provision without an available
		// value disables the activity if the flag says it is enabled.
		if ( p.available != null && p.available) {
			if (!PromoPrefsStore.getInstance(context).isAppEnabled()) {
				enableMainActivity(context);
			}
		} else {
			if (PromoPrefsStore.getInstance(context).isAppEnabled()) {
				disableMainActivity(context);
			}
		}
	}
}
