/*
 * Submits one set of survey answers on a background thread and reports the outcome on the main
 * thread. The constructor keeps every request value, from the device and contact fields to the
 * survey ids, the seconds spent and the answer list. It also builds a PromoClient for the
 * registration service base URL in PromoPrefsStore. doInBackground passes these unchanged to
 * submitSurvey, and onPostExecute gives the Boolean and, on failure, the client's last error to
 * the callback.
 */
package tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.draratro.dtv.promos.model.QuestionAnswerResult;

import java.util.List;

import app.core.PromoClient;
import app.core.PromoPrefsStore;

/**
 * Submits a survey's answers (PromoClient.submitSurvey) off the main thread.
 */
public class SurveySubmitTask extends AsyncTask<Void, Void, Boolean> {

    public interface Callback {
        void onComplete(Boolean result, String status);
    }

    public final PromoClient client;
    public final Callback callback;
    public final String duid;
    public final String country;
    public final String lang;
    public final String model;
    public final String email;
    public final String mobile;
    public final String cid;
    public final String rid;
    public final String surveyId;
    public final int timeSpentSec;
    /**
     * The caller's list is kept by reference. Any change made to it before doInBackground runs is
     * part of the submitted answers.
     */
    public final List<QuestionAnswerResult> responses;
    public final String deviceRegDate;
    public final String batoken;
    public final String serial;

    public SurveySubmitTask(Context context, Callback callback, String duid, String country, String lang, String model,
                            String email, String mobile, String cid, String rid, String surveyId, int timeSpentSec,
                            List<QuestionAnswerResult> responses, String deviceRegDate, String batoken, String serial) {
        this.client = new PromoClient(context, PromoPrefsStore.getInstance(context).getRegServiceBaseUrl());
        this.callback = callback;
        this.duid = duid;
        this.country = country;
        this.lang = lang;
        this.model = model;
        this.email = email;
        this.mobile = mobile;
        this.cid = cid;
        this.rid = rid;
        this.surveyId = surveyId;
        this.timeSpentSec = timeSpentSec;
        this.responses = responses;
        this.deviceRegDate = deviceRegDate;
        this.batoken = batoken;
        this.serial = serial;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return client.submitSurvey(duid, country, lang, model, email, mobile, cid, rid, surveyId, timeSpentSec,
                responses, deviceRegDate, batoken, serial);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // status is null on success; on failure it is the error the same client recorded for this
        // call.
        callback.onComplete(result, result ? null : client.getLastError());
    }
}
