/*
 * Shows the result of redeeming one promotion passed in as a serialized argument. onCreateView
 * binds the layout's containers, text views and two buttons into public fields. onActivityCreated
 * then wires the buttons and picks one of three paths: an "offer not available" message, a
 * hand-off to the details screen when the promotion is already redeemed, or submitPromotion.
 * submitPromotion reads device and user data from PromoPrefsStore and runs a SubmissionTask. Its
 * callback swaps the loading view for the result, records the redemption and sends analytics. The
 * host must be a PromotionDetailsActivity, because both buttons and the redeemed branch cast to
 * it.
 */
package app.onboarding;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.PromoPrefsStore;
import tracking.HitBuilder;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.ReadableInstant;
import format.DateFormatter;
import androidx.core.content.ContextCompat;
import analytics.AnalyticsTracker;
import session.SessionProvider;
import tasks.SubmissionTask;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.activities.PromotionDetailsActivity;
import com.draratro.dtv.promos.model.Promotion;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.Locale;

/**
 * Submits a redemtion for a promotion
 */
public class PromotionSubmissionFragment extends Fragment {
	public static final String TAG = PromotionSubmissionFragment.class.getSimpleName();

	public static final String PROMOTION_KEY = "promotion_key";
	public LinearLayout completeContainer;
	public LinearLayout loadingContainer;
	public TextView titleView;
	public TextView descriptionView;
	public Button positiveButton;
	public Button neutralButton;
	/**
	 * Set to true whenever an unavailable or error message is shown in place of a submission; the
	 * positive button checks it.
	 */
	public boolean offerUnavailable = false;

	/**
	 * Wall-clock millis taken just before the task runs and inside its callback; their difference
	 * is reported as the submission time.
	 */
	public long submitStartTime;
	public long submitEndTime;
	/**
	 * Used when the promotion has no qualification start or end date, so only the device
	 * registration date and the hidden flag decide availability.
	 */
	public final String defaultStartDate = "1970-01-01T00:00:00.000Z";
	public final String defaultEndDate = "2100-01-01T00:00:00.000Z";

	public PromotionSubmissionFragment() {
	}

	/**
	 * The promotion travels as a Serializable argument under PROMOTION_KEY, so it survives
	 * fragment re-creation and is read back in onActivityCreated.
	 */
	public static PromotionSubmissionFragment newInstance(@NonNull Promotion promotion) {
		PromotionSubmissionFragment newFragment = new PromotionSubmissionFragment();
		Bundle args = new Bundle();
		args.putSerializable(PROMOTION_KEY,promotion);
		newFragment.setArguments(args);
		return newFragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Promotion promotion = (Promotion) getArguments().getSerializable(PROMOTION_KEY);
		bindFocusTint(positiveButton);
		bindFocusTint(neutralButton);
		// Focus starts on the positive button, and both buttons already have their focus tint
		// listeners.
		positiveButton.requestFocus();

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (offerUnavailable) {
					Log.w(TAG, "unexpected error occured");
				}
				((PromotionDetailsActivity)getActivity()).finish();
			}
		});

		neutralButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((PromotionDetailsActivity)getActivity()).finish();
			}
		});

		// Determine whether or not to submit promotion
		if (promotion != null) {
			PromoPrefsStore promoPrefs = PromoPrefsStore.getInstance(getActivity());
			// If no registration date is stored, the current UTC time is used, so the device
			// counts as registered now.
			ReadableInstant deviceRegistrationDate = new DateTime(promoPrefs.getDeviceRegDate() != null ? promoPrefs.getDeviceRegDate() : new DateTime(DateTimeZone.UTC));
			ReadableInstant startDate = promotion.getQualificationStartDate() != null ? DateTime.parse(promotion.getQualificationStartDate()) : new DateTime(defaultStartDate);
			ReadableInstant endDate = promotion.getQualificationEndDate() != null ? DateTime.parse(promotion.getQualificationEndDate()) : new DateTime(defaultEndDate);
			// The device must have registered strictly between the start and end dates. For
			// example, a registration date exactly equal to the start date is treated as
			// unavailable, as is any hidden promotion.
			if (promoPrefs.isPromotionHidden(promotion.getPromoId()) || deviceRegistrationDate.getMillis() <= startDate.getMillis() ||
					deviceRegistrationDate.getMillis() >= endDate.getMillis()) {
				offerUnavailable = true;
				loadingContainer.setVisibility(View.GONE);
				completeContainer.setVisibility(View.VISIBLE);
				titleView.setText(R.string.offer_not_available);
				descriptionView.setText(getString(R.string.submission_see_other_offers));
            } else if (promoPrefs.isPromotionRedeemed(promotion.getPromoId())) {
                ((PromotionDetailsActivity) getActivity()).showFragment(PromotionDetailsFragment.newInstance(promotion), PromotionDetailsFragment.TAG);
            } else {
				// Only reached for a visible, qualifying promotion that the preferences do not
				// mark as redeemed.
				submitPromotion(promotion);
			}
		} else {
			// With no promotion argument, the error text is shown, offerUnavailable is set and
			// nothing is submitted.
			Log.e(TAG, "Promotion was null!!!");
			offerUnavailable = true;
			completeContainer.setVisibility(View.VISIBLE);
			loadingContainer.setVisibility(View.GONE);
			titleView.setText(R.string.submission_error_message);
			descriptionView.setText(R.string.try_later);
		}
	}

	/**
	 * Each focus change sets the background tint. When the store reports a known package, the
	 * white focus tint and text color replace the first tint.
	 */
	public final void bindFocusTint(final Button button) {
		getActivity();
		final ColorStateList focusedTint = ContextCompat.getColorStateList(getContext(), R.color.guidedActionSetupBgFocusedColor);
		final ColorStateList unfocusedTint = ContextCompat.getColorStateList(getContext(), R.color.black);
		button.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				button.setBackgroundTintList(hasFocus ? focusedTint : unfocusedTint);
				if(PromoPrefsStore.getInstance(getContext()).hasKnownPackage()){
					final ColorStateList focusedWhiteTint = ContextCompat.getColorStateList(getContext(), R.color.white_action_focus_button_color);
					button.setBackgroundTintList(hasFocus ? focusedWhiteTint : unfocusedTint);
					button.setTextColor(ContextCompat.getColor(getContext(), R.color.white_action_focus_text));
				}
			}
		});
	}

	/**
	 * resetViews runs first, so the loading container is showing while the data is gathered and
	 * the task runs.
	 */
	public final void submitPromotion(final Promotion p) {
		resetViews();
		final PromoPrefsStore promoPrefs = PromoPrefsStore.getInstance(getActivity());
		final String serialNumber = promoPrefs.getDeviceSerial();
		final String countryCode = promoPrefs.getCountryCode();
		final String languageCode = Locale.getDefault().getLanguage();
		final String model = promoPrefs.getModelName();
		final String registeredEmail = promoPrefs.getEmail();
		final String registeredPhoneNumber = promoPrefs.getPhoneNumber();
		final boolean userOptIn = promoPrefs.getUserOptIn();
		final String submissionEndpoint = p.getItemLink();

		// When there is no network, the error message is shown and no task is created, so the
		// submit times stay unset.
		if (!PromoPrefsStore.getInstance(getActivity()).isNetworkConnected()) {
			loadingContainer.setVisibility(View.GONE);
			completeContainer.setVisibility(View.VISIBLE);

			titleView.setText(R.string.submission_error_message);
			descriptionView.setText(getString(R.string.network_error));
			return;
		}

		// The answer may come after the user has left the screen, so the callback works with the
		// application context rather than the fragment's.
		final Context context = getActivity().getApplicationContext();
		// All gathered values are passed to SubmissionTask, and the item link from the promotion
		// is the endpoint. The callback below writes to this fragment's view fields.
		AsyncTask<Void, Void, Boolean> submissionTask = new SubmissionTask(getContext(), new SubmissionTask.Callback() {
			@Override
			public void onComplete(Boolean success, String errorCode) {
				loadingContainer.setVisibility(View.GONE);
				completeContainer.setVisibility(View.VISIBLE);
				PromoPrefsStore promoPrefs = PromoPrefsStore.getInstance(context);
				AnalyticsTracker tracker = new AnalyticsTracker(context);
				// The elapsed time is end minus start. For example, a start of 1000 and an end of
				// 3500 report "2500" in the analytics hit.
				submitEndTime = System.currentTimeMillis();
				long submissionTime = submitEndTime - submitStartTime;
				if (success) {
					titleView.setText(R.string.submission_successful_text);

					DateTime currentDate = new DateTime(DateTimeZone.UTC);
					String formattedDate = DateFormatter.getDefault().format(currentDate);
					descriptionView.setText(context.getString(R.string.submission_success_description_text, promoPrefs.getEmail(), formattedDate));

					// Store in the preferences that the promotion has been redeemed
					Calendar currentCalendar = Calendar.getInstance();
					// The redemption is stored before the event is logged. This lets the next step
					// read back the stored redeemed date for this promo id.
					promoPrefs.addRedeemedPromotion(p.getPromoId(), currentCalendar.getTime());

					// Report the notification target event
					SessionProvider sessionProvider = SessionProvider.getInstance(context);
					PromoPrefsStore store = PromoPrefsStore.getInstance(context);
					// The time sent with the offers/sent event is the date the store holds for the
					// redemption, converted to millis.
					long timeRedeemed = new DateTime(store.getPromotionRedeemedDate(p.getPromoId())).getMillis();
					sessionProvider.logEvent(NotificationTargetConfig.TargetSegments.offers.toString(),
							p.getPromoId(),
							NotificationTargetConfig.TargetActions.sent.toString(),
							timeRedeemed);

					// Log submission to analytics
					tracker.getTracker().send((HitBuilder) new HitBuilder()
							.setType("event")
							.setCategory("bonus")
							.setAction("send")
							.put("pid", p.getPromoId())
							.setLabel(p.getTrackingName())
							.put("time", Long.toString(submissionTime))
							.put("ec", "0"));
				} else {
					// On failure, nothing is saved as redeemed. The error code is shown in the
					// text and sent as the "ec" field, while success sends "0".
					titleView.setText(R.string.submission_error_message);
					descriptionView.setText(context.getString(R.string.error_code, errorCode));

					// Log failed submission to analytics
					tracker.getTracker().send((HitBuilder) (new HitBuilder()).setType("event").setCategory("bonus").setAction("send")
							.put("pid", p.getPromoId()).setLabel(p.getTrackingName())
							.put("time", Long.toString(submissionTime))
							.put("ec", errorCode));
				}
			}
		}, serialNumber, countryCode, languageCode, model, registeredEmail, registeredPhoneNumber, userOptIn, submissionEndpoint);

		// The start time is set right before execute, so the duration covers only the task and not
		// the data gathering above it.
		submitStartTime = System.currentTimeMillis();
		submissionTask.execute();
	}

	/**
	 * Puts the screen back into its loading state. The positive button is visible and the neutral
	 * button is hidden but still takes up its space.
	 */
	public final void resetViews(){
		loadingContainer.setVisibility(View.VISIBLE);
		completeContainer.setVisibility(View.GONE);
		titleView.setText("");
		descriptionView.setText("");
		positiveButton.setVisibility(View.VISIBLE);
		neutralButton.setVisibility(View.INVISIBLE);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// The views found here must exist before onActivityCreated and submitPromotion use them.
		View root = inflater.inflate(R.layout.promotion_submission_fragment, container, false);
		completeContainer = (LinearLayout) root.findViewById(R.id.submission_complete_container);
		loadingContainer = (LinearLayout) root.findViewById(R.id.loading_screen_container);
		titleView = (TextView) root.findViewById(R.id.submission_title);
		descriptionView = (TextView) root.findViewById(R.id.submission_description);
		positiveButton = (Button) root.findViewById(R.id.positive_button);
		neutralButton = (Button) root.findViewById(R.id.neutral_button);

		return root;
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
