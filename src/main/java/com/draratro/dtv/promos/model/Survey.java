/*
 * Survey item whose visibility adds four checks to the base item rules: a validity window on the
 * current time, a qualification window on the device registration date, a supported version and
 * whether the survey was already taken. processSurveyCSV loads the question list on a new thread,
 * from the local imported file or the questions URL. It stores the list and then notifies the
 * registered listener. The question list and the listener are transient, so a deserialized Survey
 * has neither until they are set again.
 */
package com.draratro.dtv.promos.model;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.core.PromoPrefsStore;
import app.core.SurveyParser;

import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;

import org.joda.time.DateTimeZone;
import org.joda.time.DateTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.ReadableInstant;

import survey.ui.AddTestSurveyFragment;

/**
 * Survey item with its validity dates and question source.
 *
 */
public class Survey extends ErabuItem implements Serializable {

	/**
	 * Called on the loader thread, not the main thread, once the question list has been stored.
	 */
	public interface OnProcessUrlComplete {
		void onComplete();
	}

	/**
	 * Key names spelling the matching URL field names.
	 */
	public static final String surveyQuestions = "surveyQuestionsUrl";
	public static final String termsAndConditions = "termsAndConditionsUrl";
	public static final String privacyPolicy = "privacyPolicyUrl";
	public static final String surveyFlowControl = "surveyFlowControlUrl";
	private boolean isImportedSurvey = false;
	private String surveyQuestionsUrl;
	/**
	 * Null until processSurveyCSV finishes. It is not serialized, so it is null again after
	 * deserialization.
	 */
	private transient List<SurveyQA> surveyQAS;

	private String termsAndConditionsUrl;
	private String qualificationStartDate;
	private String qualificationEndDate;
	private String itemLink;
	private String itemHash;
	private List<String> additionalFields;
	private String surveyFlowControlUrl;
	private String validityStartDate;
	private String validityEndDate;
	private String privacyPolicyUrl;
	private String sid;
	private String version;
	private transient OnProcessUrlComplete listener;
	private boolean isCompleted = false;
	/**
	 * Highest major version shown. Any minor version is accepted.
	 */
	private static final int SUPPORTED_VERSION_MAJOR = 2;

	public Survey() {
		setTargetSegments(NotificationTargetConfig.TargetSegments.survey);
	}

	/**
	 * The version must have exactly two dot-separated parts with a parsable major number from 0 to
	 * 2. For example, "2.1" passes, while "3.0", "2" and "2.1.0" fail, and "x.1" fails because the
	 * major number stays at -1.
	 */
	private boolean isVersionSupported(){
		String[] versionDigits = getVersion().split("\\.");
		if (versionDigits.length != 2){
			return false;
		}else {
			int majorVersion = -1;
			try {
				majorVersion = Integer.parseInt(versionDigits[0]);
			}catch (NumberFormatException e){
				// unparsable major version stays unsupported
			}

			if (majorVersion >=0 && majorVersion <= SUPPORTED_VERSION_MAJOR) {
				return true;
			}else {
				return false;
			}
		}
	}

	private boolean shouldShowSurvey(final Context context){
		ReadableInstant deviceRegistrationDate;
		PromoPrefsStore promoPrefsStore = PromoPrefsStore.getInstance(context);
		// Both branches are cast to Object so the DateTime(Object) constructor takes either the
		// stored registration date or the current UTC time.
		deviceRegistrationDate = new DateTime(promoPrefsStore.getDeviceRegDate() != null ? (Object) promoPrefsStore.getDeviceRegDate() : (Object) new DateTime(DateTimeZone.UTC));
		ReadableInstant starDateTime = DateTime.parse(getValidityStartDate());
		ReadableInstant endDateTime;
		if(getValidityEndDate() != null) {
			endDateTime = DateTime.parse(getValidityEndDate());
		} else {
			endDateTime = new DateTime("2100-01-01T00:00:00.000Z");
		}

		ReadableInstant currentDareTime = new DateTime(DateTimeZone.UTC);

		// A missing qualification start means the epoch and a missing end means the year 2100, so
		// only a given bound restricts the registration date.
		ReadableInstant qualificationStartDateTime = getQualificationStartDate() != null ? DateTime.parse(getQualificationStartDate()) : new DateTime("1970-01-01T00:00:00.000Z");
		ReadableInstant qualificationEndDateTime = getQualificationEndDate() != null ? DateTime.parse(getQualificationEndDate()) : new DateTime("2100-01-01T00:00:00.000Z");


		// Every bound is inclusive. The version and taken checks only run once both windows pass.
		if (currentDareTime.getMillis() < starDateTime.getMillis() || currentDareTime.getMillis() > endDateTime.getMillis()
				|| deviceRegistrationDate.getMillis() < qualificationStartDateTime.getMillis() || deviceRegistrationDate.getMillis() > qualificationEndDateTime.getMillis()) {
			return false;
		} else {
			if (!isVersionSupported())
			{
				return false;
			}

			// A survey whose sid is recorded as taken is never shown again.
			if(promoPrefsStore.isSurveyTaken(getSid())) {
				return false;
			}

		}
		return true;
	}

	public List<String> getAdditionalFields() {
		return additionalFields;
	}

	public String getItemHash() {
		return itemHash;
	}

	public String getItemLink() {
		return itemLink;
	}

	public String getPrivacyPolicyUrl() {
		return privacyPolicyUrl;
	}

	public String getQualificationEndDate() {
		return qualificationEndDate;
	}

	public String getQualificationStartDate() {
		return qualificationStartDate;
	}

	public String getSid() {
		return sid;
	}

	public String getSurveyFlowControlUrl() {
		return surveyFlowControlUrl;
	}

	public List<SurveyQA> getSurveyQAS() {
		return surveyQAS;
	}

	public String getSurveyQuestionsUrl() {
		return surveyQuestionsUrl;
	}

	public String getTermsAndConditionsUrl() {
		return termsAndConditionsUrl;
	}

	public String getValidityEndDate() {
		return validityEndDate;
	}

	public String getValidityStartDate() {
		return validityStartDate;
	}

	public String getVersion() {
		return version;
	}

	public boolean isCompleted() {
		return isCompleted;
	}

	public boolean isImportedSurvey() {
		return isImportedSurvey;
	}

	/**
	 * The URL and the imported flag are read before the thread starts, so later setter calls do
	 * not change this run. The listener, however, is read when loading ends. Any failure stores an
	 * empty list, so after the callback getSurveyQAS is non-null.
	 */
	public void processSurveyCSV(final FragmentActivity activity) {
		final String url = getSurveyQuestionsUrl();
		final boolean surveyIsImported = isImportedSurvey;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					InputStream inputStream;
					if(surveyIsImported){
						File local = AddTestSurveyFragment.getSurveyFile(activity);
						inputStream = new FileInputStream(local);
					}else {
						inputStream = new URL(url).openStream();
					}
					List<SurveyQA> tempList = SurveyParser.readSurveyQuestions(activity, inputStream);
					setSurveyQAS(tempList);
				}
				catch (Exception ex){
					setSurveyQAS(new ArrayList<SurveyQA>());
					ex.printStackTrace();
				}
				if (listener != null){
					listener.onComplete();
				}


			}
		}).start();
	}

	public void setAdditionalFields(List<String> additionalFields) {
		this.additionalFields = additionalFields;
	}

	public void setCompleted(boolean completed) {
		isCompleted = completed;
	}

	public void setImportedSurvey(boolean importedSurvey) {
		isImportedSurvey = importedSurvey;
	}

	public void setItemHash(String itemHash) {
		this.itemHash = itemHash;
	}

	public void setItemLink(String itemLink) {
		this.itemLink = itemLink;
	}

	public void setOnProcessUrlCompleteListener(OnProcessUrlComplete listener){
		this.listener = listener;
	}

	public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
		this.privacyPolicyUrl = privacyPolicyUrl;
	}

	public void setQualificationEndDate(String qualificationEndDate) {
		this.qualificationEndDate = qualificationEndDate;
	}

	public void setQualificationStartDate(String qualificationStartDate) {
		this.qualificationStartDate = qualificationStartDate;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setSurveyFlowControlUrl(String surveyFlowControlUrl) {
		this.surveyFlowControlUrl = surveyFlowControlUrl;
	}

	public void setSurveyQAS(List<SurveyQA> surveyQAS) {
		this.surveyQAS = surveyQAS;
	}

	public void setSurveyQuestionsUrl(String surveyQuestionsUrl) {
		this.surveyQuestionsUrl = surveyQuestionsUrl;
	}

	public void setTermsAndConditionsUrl(String termsAndConditionsUrl) {
		this.termsAndConditionsUrl = termsAndConditionsUrl;
	}

	public void setValidityEndDate(String validityEndDate) {
		this.validityEndDate = validityEndDate;
	}

	public void setValidityStartDate(String validityStartDate) {
		this.validityStartDate = validityStartDate;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Short-circuits, so the survey-specific checks run only when the base item rules allow the
	 * item.
	 */
	@Override
	public boolean shouldShow(Context context) {
		return super.shouldShow(context) && shouldShowSurvey(context);
	}

}
