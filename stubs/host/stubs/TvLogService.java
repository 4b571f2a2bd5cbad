// Stand-in for the TV's log service (package com.draratro.dtv.interactivetvutil): what the
// action-log client broadcasts to it (SEND_BI / PROTECTED_SEND_BI), as the host delivered it; it
// keeps the "action" map of each BI log, oldest first.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;

public class TvLogService {
    public static final String PACKAGE = "com.draratro.dtv.interactivetvutil";
    public static final String ACTION_SEND_BI = PACKAGE + ".logservice.intent.action.SEND_BI";
    public static final String ACTION_PROTECTED_SEND_BI = PACKAGE + ".logservice.intent.action.PROTECTED_SEND_BI";

    /** The BI logs the service received in this run. */
    public static List<Map<?, ?>> received() {
        List<Map<?, ?>> logs = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (PACKAGE.equals(intent.getPackage()) && (ACTION_SEND_BI.equals(intent.getAction())
                    || ACTION_PROTECTED_SEND_BI.equals(intent.getAction()))) {
                logs.add((Map<?, ?>) intent.getSerializableExtra("action"));
            }
        }
        return logs;
    }
}
