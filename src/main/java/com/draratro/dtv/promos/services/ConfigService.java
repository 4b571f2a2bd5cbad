/*
 * A message-driven service that switches the app's server environment on request. onCreate
 * registers EnvChangeHandler under CONFIG_REQUEST_CODE. The handler parses the JSON request into
 * envData and, for prod, stage or dev, calls applyEnvironmentAndRestart. That method wipes stored
 * preferences, databases and the cache, writes the new environment and the QA values from envData
 * back into preferences, and then kills the process. The save methods read the shared envData
 * field, so they depend on a request having been parsed first.
 */
package com.draratro.dtv.promos.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.core.PromoPrefsStore;

import com.draratro.dtv.promos.model.EnvData;
import com.draratro.svpa.service.MessageService;

import androidx.annotation.NonNull;

import java.io.File;

import com.google.gson.Gson;

import util.ResultCallback;

import logging.Logger;

public class ConfigService extends MessageService {

    public static final String TAG = ConfigService.class.getSimpleName ();
    public static final int CONFIG_REQUEST_CODE = 45234;

    /**
     * Set by EnvChangeHandler.handle and read by the save methods; it is null until a request has
     * been parsed.
     */
    public EnvData envData ;

    public ConfigService(){
        Logger.log(TAG, "constructor");
    }

    @Override
    public void onCreate() {
        Logger.log(TAG, "Create configuration service.");
        super.onCreate();
        registerModule(CONFIG_REQUEST_CODE, new EnvChangeHandler());
    }

    /**
     * commit() writes synchronously, so every store is empty on disk before new values are written
     * and the process is killed.
     */
    public final void clearPreferences() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit();
        getSharedPreferences("ApiKey",Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("ClientKey",Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("PromoPrefs",Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("Root",Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("SyncConfig",Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("info",Context.MODE_PRIVATE).edit().clear().commit();
        deleteDatabase("storefront.db");
        deleteDatabase("promosDB");
        clearCache(this);
    }

    public final void applyEnvironmentAndRestart(String env) {
        // Clearing must come first; values written before it would be wiped by clearPreferences.
        clearPreferences();
        PromoPrefsStore.getInstance(this).setServerEnv(env);
        PromoPrefsStore.getInstance(this).setNoCacheHeaderOption(envData.noCacheHeader);
        PromoPrefsStore.getInstance(this).setErabuEnv(envData.erabuKey);
        saveQaData();
        saveCountryCode();
        saveQaModel();
        saveTargetGroupNum();
        // Ends the process at once, so nothing after this runs; the stored settings are what the
        // app finds when it next starts.
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    /**
     * Each save method writes one envData value into PromoPrefs only when it is set. For strings
     * that means non-empty; for saveTargetGroupNum it means a number from 0 to 100 inclusive.
     * Otherwise the cleared store has no such key.
     */
    public final void saveCountryCode(){
        if(envData.country!=null && envData.country.length()>0) {
            SharedPreferences preference = getSharedPreferences("PromoPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            editor.putString("qaCountryCode", envData.country);
            editor.commit();
        }
    }
    public final void saveQaData(){
        if(envData.qaData!=null && envData.qaData.length()>0) {
            SharedPreferences preference = getSharedPreferences("PromoPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            editor.putString("qaData", envData.qaData);
            editor.commit();
        }
    }
    public final void saveQaModel(){
        if(envData.model!=null && envData.model.length()>0) {
            SharedPreferences preference = getSharedPreferences("PromoPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            editor.putString("qaModel", envData.model);
            editor.commit();
        }
    }

    public final void saveTargetGroupNum(){
        if(envData.targetGroupNum<=100 && envData.targetGroupNum>=0) {
            SharedPreferences preference = getSharedPreferences("PromoPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            editor.putInt("qaTargetGroupNum", envData.targetGroupNum);
            editor.commit();
        }
    }

    public class EnvChangeHandler extends MessageService.Module<String,Void> {

        public EnvChangeHandler() {
            super(String.class);
        }

        @Override
        public void handle(@NonNull String request, @NonNull ResultCallback<Void> callback) {

            Logger.log(TAG, "request received: " + request);
            Gson gson = new Gson();
            // Replaces the shared envData on every request, including one whose environment is
            // then rejected.
            envData = gson.fromJson(request, EnvData.class);
            Logger.log(TAG, "env to change to: " + envData.enviornment);

            // Constant-first equalsIgnoreCase makes a null enviornment compare false instead of
            // throwing; any other value leaves settings untouched and the process running.
            if("prod".equalsIgnoreCase(envData.enviornment)
                    || "stage".equalsIgnoreCase(envData.enviornment)
                    || "dev".equalsIgnoreCase(envData.enviornment))
            {
                applyEnvironmentAndRestart(envData.enviornment);
            }
        }
    }
    /**
     * Deletes the cache directory of the given context together with its contents.
     * @param context
     */
    public static void clearCache(Context context){
        // Exceptions are printed and swallowed, so a failed cache wipe does not stop
        // clearPreferences.
        try {
            File dir = context.getCacheDir();
            deleteRecursive(dir);
        }catch (Exception e){ e.printStackTrace();}

    }

    /**
     * Deletes depth-first, children before their directory, since a non-empty directory cannot be
     * deleted. Returns false for null, for a path that is neither file nor directory, or as soon
     * as a child fails, leaving the rest in place. The given directory itself is removed as well.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null){
        }else if (fileOrDirectory.isDirectory()){
            String [] children = fileOrDirectory.list();
            for (int i =0; i < children.length; i++){
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
                if (!success){
                    return false;
                }
            }
            return fileOrDirectory.delete();
        }else if (fileOrDirectory.isFile()){
            return fileOrDirectory.delete();
        }
        return false;
    }
}
