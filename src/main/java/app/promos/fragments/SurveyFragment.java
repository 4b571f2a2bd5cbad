/*
 * Runs a survey as a paged sequence of question screens. The constructor takes the survey from the
 * section's first category. The pager is built either at once in onActivityCreated, when questions
 * already exist, or later by the survey's completion listener on the UI thread. Arrow clicks, back
 * presses and a broadcast tied to the survey id move between pages through moveForward and
 * moveBack. These skip and clear any page whose condition matches answers stored in an
 * activity-scoped view model. Each move updates the breadcrumb progress and logs an analytics
 * view, and the adapter builds one page fragment per question according to its type.
 */
package app.promos.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.leanback.tab.LeanbackViewPager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.Category;
import com.draratro.dtv.promos.model.QAResultViewModel;
import com.draratro.dtv.promos.model.QuestionAnswerResult;
import com.draratro.dtv.promos.model.SectionItem;
import com.draratro.dtv.promos.model.Survey;
import com.draratro.dtv.promos.model.SurveyParams;
import com.draratro.dtv.promos.model.SurveyQA;
import com.draratro.dtv.promos.model.notifications.NotificationTargetConfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import analytics2.Hit;
import session.SessionProvider;
import analytics.AnalyticsTracker;
import tracking.NotificationLogger;

import survey.ui.BreadcrumbFragment;
import survey.ui.ChoiceQuestionFragment;
import survey.ui.EmailQuestionFragment;
import survey.ui.PrivacyPolicyFragment;
import survey.ui.RatingQuestionFragment;
import survey.ui.SingleChoiceFragment;
import survey.ui.SubmitSurveyFragment;
import survey.ui.SurveyDropdownFragment;
import survey.ui.SurveyHelpFragment;
import survey.ui.SurveyMatrixFragment;
import survey.ui.SurveyRadioFragment;
import survey.ui.SurveyScrollFragment;
import survey.ui.SurveyVerticalFragment;
import survey.ui.TextQuestionFragment;
import survey.ui.VerticalChoiceFragment;
import survey.ui.YesNoSurveyFragment;

public class SurveyFragment extends BaseFragment {

    /**
     * Lifecycle owner for the back-press callback that setupPager registers.
     */
    public Fragment selfFragment;
    public ViewGroup breadcrumbContainer;
    public BreadcrumbFragment breadcrumbFragment;
    public ImageView leftArrow, rightArrow;
    public FrameLayout loadingContainer;
    public LeanbackViewPager questionPager;
    public FragmentStatePagerAdapter pagerAdapter;
    public OnBackPressedCallback backPressedCallback;
    public SectionItem sectionItem;
    public Survey survey;
    public Survey.OnProcessUrlComplete processUrlCompleteListener;
    /**
     * Page index saved in onPause and restored in onResume.
     */
    public int lastPosition = 0;
    public String sid;
    /**
     * -1 means the survey has not started; moveForward sets it once, and it is passed to the
     * submit page.
     */
    public long startTime = -1;
    public QAResultViewModel viewModel;
    public static final String TAG = SurveyFragment.class.getSimpleName();

    public SurveyFragment(SectionItem sectionItem) {
        this.sectionItem = sectionItem;
        // Expects the section's first child to be a Category whose first child is the Survey; any
        // other structure fails the cast here.
        this.survey = (Survey) ((Category) sectionItem.getChild().get(0)).getChild().get(0);
        this.processUrlCompleteListener = new Survey.OnProcessUrlComplete() {
            @Override
            public void onComplete() {
                // The listener detaches itself first, so the completion can set up the pager at
                // most once through this path.
                survey.setOnProcessUrlCompleteListener(null);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been detached between posting and running, so
                            // the pager is only built while it is still attached.
                            if (getActivity() == null || !isAdded()) {
                                return;
                            }

                            setupPager();
                        }
                    });
                }
            }
        };
        this.survey.setOnProcessUrlCompleteListener(this.processUrlCompleteListener);
        this.sid = this.survey.getSid();
        selfFragment = this;
    }

    public static SurveyFragment create(SectionItem sectionItem) {
        return new SurveyFragment(sectionItem);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Questions already parsed are shown at once; otherwise processing is started, and the
        // constructor's listener calls setupPager when the survey reports completion.
        if (survey.getSurveyQAS() != null) {
            setupPager();
        } else {
            survey.processSurveyCSV(getActivity());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.type_survey_fragment, container, false);
        leftArrow = view.findViewById(R.id.left_arrow);
        rightArrow = view.findViewById(R.id.right_arrow);
        breadcrumbContainer = view.findViewById(R.id.survey_breadcrumb);
        questionPager = view.findViewById(R.id.survey_question);
        loadingContainer = view.findViewById(R.id.loading_screen_container);
        breadcrumbFragment = new BreadcrumbFragment();
        // The breadcrumb shows the progress percentage that updateProgress pushes into it.
        getChildFragmentManager().beginTransaction().replace(breadcrumbContainer.getId(), breadcrumbFragment).commit();
        ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
        // The view model is scoped to the activity, so answers written by the question pages are
        // seen here under the same survey id.
        viewModel = new ViewModelProvider(getActivity(), factory).get(QAResultViewModel.class);
        leftArrow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                leftArrow.setImageResource(hasFocus ? R.drawable.survey_btn_arrow_on :
                        R.drawable.survey_btn_arrow_off);
            }
        });
        rightArrow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                rightArrow.setImageResource(hasFocus ? R.drawable.survey_btn_arrow_on :
                        R.drawable.survey_btn_arrow_off);
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveForward();
            }
        });
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveBack();
            }
        });
        // On the first page, where the left arrow is hidden, or when the left arrow already has
        // focus, the callback removes itself and passes back to the activity. Otherwise back only
        // moves focus to the left arrow, so leaving from another control takes two presses.
        backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if(leftArrow.getVisibility() == View.INVISIBLE) {
                    remove();
                    requireActivity().onBackPressed();
                } else if(getActivity().getCurrentFocus() == leftArrow) {
                    remove();
                    requireActivity().onBackPressed();
                } else {
                    leftArrow.requestFocus();
                }
            }
        };
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is only registered once setupPager runs; unregistering one that was never
        // registered throws, and that exception is ignored here.
        if(getContext() != null) {
            try {
                getContext().unregisterReceiver(nextReceiver);
            } catch (Exception e) {}
        }
    }

    /**
     * The action includes the survey id, so only requests for this survey advance the pager.
     */
    public final BroadcastReceiver nextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getAction() != null) {
                if(intent.getAction().equals("local_broadcast_survey_next" + SurveyFragment.this.sid)) {
                    // a request to go on to the next question of this survey
                    moveForward();
                }
            }
        }
    };

    /**
     * Looks up the stored answer for question qid in this survey. The result is true when any
     * non-null choice has the id cid; a missing answer or choice list gives false.
     */
    public final boolean hasChoice(String qid, String cid) {
        boolean result = false;
        QuestionAnswerResult answer = viewModel.getQuestionData(sid, qid);
        if(answer != null && answer.choices != null) {
            for(QuestionAnswerResult.Choice choice: answer.choices) {
                if(choice != null) {
                    if(choice.choiceId.equals(cid)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    public final void logQuestionView(int position) {
        // Positions past the end are ignored; each logged view carries the question id and the
        // page index.
        if(survey.getSurveyQAS().size() == 0) {
            return;
        }
        if(position >= survey.getSurveyQAS().size()) {
            return;
        }
        SurveyQA qa = survey.getSurveyQAS().get(position);
        AnalyticsTracker tracker = new AnalyticsTracker(getContext().getApplicationContext());
        tracker.getTracker().send(new Hit()
                .setType("event")
                .setCategory("survey")
                .setAction("view")
                .setLabel(sid)
                .put("qid", qa.getqID())
                .put("di", String.valueOf(position)));
    }
    /**
     * Steps back one page, then keeps stepping back over every page whose condition is true,
     * clearing each one's answer. For example, from page 3, with page 2 matching and page 1 not,
     * the answer at page 2 is cleared and the pager moves to 1. If every earlier page matches, the
     * position falls below 0 and the pager stays where it is.
     */
    public final void moveBack() {
        // Any explicit focus links between the two arrows are cleared before the page changes.
        leftArrow.setNextFocusRightId(View.NO_ID);
        rightArrow.setNextFocusLeftId(View.NO_ID);
        if(pagerAdapter == null) {
            return;
        }
        if(questionPager == null) {
            return;
        }
        int position = questionPager.getCurrentItem();
        position -= 1;
        boolean didClearAnswer= false;
        while(position >= 0 && evaluateCondition(position)) {
            clearAnswer(position);
            didClearAnswer = true;

            position -= 1;
        }
        if(didClearAnswer) {
            // We modified the history, better hint the
            // adapter there might be changes afoot
            questionPager.getAdapter().notifyDataSetChanged();
        }

        if(position >= 0) {
            questionPager.setCurrentItem(position);
            updateProgress();
            logQuestionView(position);
        }
    }

    public final void moveForward() {
        leftArrow.setNextFocusRightId(View.NO_ID);
        rightArrow.setNextFocusLeftId(View.NO_ID);
        // Starting also logs a viewed event and a started notification, and then rebuilds pages so
        // that the submit page gets the new start time.
        if(startTime == -1) { // the survey counts as started on the first move forward
            startTime = System.currentTimeMillis();
            AnalyticsTracker tracker = new AnalyticsTracker(getContext().getApplicationContext());
            tracker.getTracker().send(new Hit()
                    .setType("event")
                    .setCategory("survey")
                    .setAction("viewed")
                    .setLabel(sid));
            NotificationLogger.log(SessionProvider.get(getContext()), NotificationTargetConfig.TargetSegments.survey.toString(), sid, NotificationTargetConfig.TargetActions.started.toString());
            if(pagerAdapter != null) {
                // pages built before the start was known are rebuilt with the start time
                pagerAdapter.notifyDataSetChanged();
            }
        }
        if(pagerAdapter == null) {
            return;
        }
        if(questionPager == null) {
            return;
        }
        int position = questionPager.getCurrentItem();
        position += 1;
        boolean didClearAnswer= false;
        // Mirrors moveBack going forward: matching pages are cleared and skipped. If the pages run
        // out, the pager does not move.
        while(position < pagerAdapter.getCount() && evaluateCondition(position)) {
            clearAnswer(position);
            didClearAnswer = true;
            position += 1;
        }
        if(didClearAnswer) {
            // We modified the history, better hint the
            // adapter there might be changes afoot
            questionPager.getAdapter().notifyDataSetChanged();
        }
        if(position < pagerAdapter.getCount()) {
            questionPager.setCurrentItem(position);
            updateProgress();
            logQuestionView(position);
        }
    }

    /**
     * Answers are removed by page index here, while hasChoice reads them by question id.
     */
    public final void clearAnswer(int position) {
        viewModel.removeQuestionData(sid, position);
    }
    /**
     * Does nothing until the survey has questions. Otherwise it hides the loading screen, attaches
     * the adapter, registers the back callback and the next-question receiver, and shows progress
     * for page 0.
     */
    public final void setupPager() {
        if (survey.getSurveyQAS() != null) {
            loadingContainer.setVisibility(View.INVISIBLE);
            // Behavior 1 makes the state adapter resume only the current page fragment.
            pagerAdapter = new SurveyPagerAdapter(getChildFragmentManager(), 1, sectionItem.getName(), survey.getSurveyQAS(), sid, survey.getAdditionalFields(), survey.getTermsAndConditionsUrl(), survey.getPrivacyPolicyUrl());
            questionPager.setAdapter(pagerAdapter);
            questionPager.setFocusable(false);
            // The pager's position is restored from lastPosition in onResume instead of from saved
            // view state.
            questionPager.setSaveFromParentEnabled(false);
            questionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int position) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Arrow visibility is updated while pages scroll, not only when a scroll
                    // settles.
                    updateNavigation(position);
                }

            });
            requireActivity().getOnBackPressedDispatcher().addCallback(selfFragment, backPressedCallback);
            if (getContext() != null) {
                getContext().registerReceiver(nextReceiver,
                    new IntentFilter("local_broadcast_survey_next" + sid));
            }
            updateProgress();
            logQuestionView(0);
        }
    }

    /**
     * Returns true when the page should be skipped. The condition is groups separated by commas,
     * any of which may hold; each group is clauses joined by "&", all of which must hold. A clause
     * is "qid.cid", meaning that choice was made, or "!qid.cid", meaning it was not. For example,
     * "q1.a&!q2.b" holds when q1 has choice a and q2 lacks choice b. An empty or missing
     * condition, or any exception, gives false.
     */
    public final boolean evaluateCondition(int pageIndex) {
        boolean result = false;
        try {
            SurveyQA qa = survey.getSurveyQAS().get(pageIndex);
            String condition = qa.getCondition();
            if (condition != null && !condition.equals("")) {
                String[] orParts = condition.split(",");
                for (String orPart : orParts) {
                    if (result) {
                        break;
                    }
                    boolean andResult = true;
                    String[] andClauses = orPart.split("&");
                    for (String andClause : andClauses) {
                        boolean isBang = false;
                        if (andClause.indexOf("!") == 0) {
                            isBang = true;
                            // Every "!" in the clause is removed, not only the leading one.
                            andClause = andClause.replace("!", "");
                        }
                        String[] orTerms = andClause.split("\\.");
                        if (orTerms.length == 2) {
                            String qid = orTerms[0];
                            String cid = orTerms[1];

                            if(isBang) {
                                if (!hasChoice(qid, cid)) {
                                    continue;
                                } else {
                                    andResult = false;
                                    break;
                                }
                            }
                            if (hasChoice(qid, cid)) {
                                continue;
                            } else {
                                andResult = false;
                                break;
                            }
                        }
                        // Only reached when the clause does not split into exactly two parts
                        // around a dot, so such a clause makes its whole group false.
                        andResult = false;
                        break;
                    }
                    if (andResult) {
                        result = true;
                    }
                }
                return result;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void updateNavigation(int position) {
        SurveyQA qa = survey.getSurveyQAS().get(position);
        SurveyQA.SurveyType surveyType = qa.getqType();
        // Later checks override earlier ones: the first page hides the left arrow, and submit and
        // privacy pages hide the right one. The last page hides both.
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
        if (position == 0) {
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }
        if(surveyType == SurveyQA.SurveyType.submit || surveyType == SurveyQA.SurveyType.privacy_policy) {
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
        }
        if(position == pagerAdapter.getCount() - 1) {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        }
    }

    public final void updateProgress() {
        if(pagerAdapter == null || questionPager == null) {
            return;
        }
        if(pagerAdapter.getCount() == 0) {
            return;
        }
        // Multiplying before dividing keeps the integer percentage: the third of 8 pages gives 100
        // * 3 / 8 = 37.
        int percentage = 100 * (questionPager.getCurrentItem() + 1) / pagerAdapter.getCount();
        breadcrumbFragment.setProgress(percentage);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reads questionPager directly, so the view must exist whenever the fragment pauses.
        lastPosition = questionPager.getCurrentItem();
    }

    @Override
    public void onResume() {
        super.onResume();
        questionPager.setCurrentItem(lastPosition);
        updateProgress();
    }

    /**
     * Builds one page fragment per question. Its getItemPosition result forces every page to be
     * recreated on notifyDataSetChanged, which is how cleared answers and the start time reach the
     * pages.
     */
    public class SurveyPagerAdapter extends FragmentStatePagerAdapter {
        public List<SurveyQA> questions;
        public String sid;
        public List<String> additionalFields;
        public String surveyName;
        public String termsAndConditionsUrl;
        public String privacyPolicyUrl;
        public SurveyPagerAdapter(@NonNull FragmentManager fm, int behavior, String surveyName, List<SurveyQA> questions, String sid, List<String> additionalFields, String termsAndConditionsUrl, String privacyPolicyUrl) {
            super(fm, behavior);
            this.questions = questions;
            this.sid = sid;
            this.additionalFields = additionalFields;
            this.termsAndConditionsUrl = termsAndConditionsUrl;
            this.privacyPolicyUrl = privacyPolicyUrl;
            this.surveyName = surveyName;
        }


        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            SurveyQA qa = questions.get(position);
            // Each page receives both arrows and the survey name along with its question, index
            // and survey id.
            SurveyParams params = new SurveyParams(qa, position, sid, leftArrow, rightArrow, this.surveyName);
            Fragment fragment;
            SurveyQA.SurveyType surveyType;
            surveyType = qa.getqType();

            switch(surveyType) {
                case single_choice_horizontal:
                    fragment = new SurveyRadioFragment(params);
                    break;
                case text:
                    fragment = new TextQuestionFragment(params);
                    break;
                case single_choice_vertical:
                    fragment = new SingleChoiceFragment(params);
                    break;
                case multiple_choice:
                    fragment = new VerticalChoiceFragment(params);
                    break;
                case matrix_ranking:
                case matrix_checkbox:
                case matrix_radio:
                    fragment = new SurveyMatrixFragment(params);
                    break;
                case bool:
                    fragment = new YesNoSurveyFragment(params);
                    break;
                case rank:
                    fragment = new ChoiceQuestionFragment(params);
                    break;
                case submit:
                    // startTime is read when the page is built, which is why moveForward rebuilds
                    // the pages once the survey starts.
                    fragment = new SubmitSurveyFragment(params, this.additionalFields, termsAndConditionsUrl, startTime);
                    break;
                case privacy_policy:
                    fragment = new PrivacyPolicyFragment(params, privacyPolicyUrl);
                    break;
                case info:
                    fragment = new SurveyScrollFragment(params);
                    break;
                case star:
                    fragment = new RatingQuestionFragment(params);
                    break;
                case help:
                    fragment = new SurveyHelpFragment(params);
                    break;
                case dropdown:
                    fragment = new SurveyDropdownFragment(params);
                    break;
                case email:
                    fragment = new EmailQuestionFragment(params);
                    break;

                default:
                    // Any type not listed above is shown with the vertical layout.
                    fragment = new SurveyVerticalFragment(params);
                    break;

            }

            return fragment;
        }


        // -2 (no fixed position): pages are rebuilt whenever the data changes
        @Override
        public int getItemPosition(@NonNull Object object) {
            return -2;
        }

    }


}
