/*
 * Drives ConfigService through the Messenger returned by its onBind, sending configuration
 * requests and checking what a change of server environment does to stored data. A request naming
 * a new environment clears the stored email and the promosDB database. It also saves the
 * environment, key, country and model into PromoPrefsStore and kills the process so the app
 * restarts.
 */
package com.draratro.dtv.promos.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import app.core.PromoPrefsStore;
import com.google.gson.Gson;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import session.SessionProvider;

@RunWith(RobolectricTestRunner.class)
public class ConfigServiceTest {

    /**
     * The request JSON is encoded once more by Gson, so the payload holds a JSON string literal:
     * {"a":1} is sent as "{\"a\":1}".
     */
    private static void send(Messenger service, String request) throws Exception {
        Message message = Message.obtain(null, ConfigService.CONFIG_REQUEST_CODE);
        Bundle data = new Bundle();
        data.putString("payload", new Gson().toJson(request));
        message.setData(data);
        service.send(message);
        // Idling the main looper lets the service's handler process the message before the caller
        // checks the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void environmentSwitchClearsTheDataAndStoresTheNewEnvironment() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PromoPrefsStore.getInstance(context).setEmail("viewer@example.com");
        SessionProvider.getInstance(context).record("app", "app", "registered", 1L);
        Messenger service = new Messenger(Robolectric.buildService(ConfigService.class).create().get().onBind(new Intent()));

        // This first request names test, and the stored email is still there afterwards, so this
        // request does not clear data.
        send(service, "{\"enviornment\":\"test\"}");
        assertEquals("viewer@example.com", PromoPrefsStore.getInstance(context).getEmail());

        // The key is spelled enviornment, the spelling the service reads.
        send(service, "{\"enviornment\":\"stage\",\"erabuKey\":\"stage-key\",\"country\":\"DE\",\"model\":\"KD-55X\",\"targetGroupNum\":7}");
        PromoPrefsStore prefs = PromoPrefsStore.getInstance(context);
        assertNull(prefs.getEmail());
        assertFalse(context.getDatabasePath("promosDB").exists());
        assertEquals("stage", prefs.getServerEnv());
        assertEquals("stage-key", prefs.getErabuEnv());
        assertEquals("DE", prefs.getQaCountryCode());
        assertEquals("KD-55X", prefs.getQaModel());
        assertTrue("restarts", ShadowProcess.wasKilled(Process.myPid()));
    }
}
