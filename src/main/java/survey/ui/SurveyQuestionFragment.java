/*
 * Base fragment for one page of a survey. It shows a question's title and description and holds
 * the answer for that page. The constructor copies the page's survey item, position, survey id and
 * the host's shared navigation arrows. onCreateView inflates the layout for the chosen style and
 * gets the activity-scoped QAResultViewModel, then loads any answer saved earlier for this
 * position. Subclasses fill answerContainer, change currentResult and store it with saveResult or
 * saveResponses. Page visibility drives focus and the right arrow's enabled state through
 * setMenuVisibility.
 */
package survey.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.core.BulletTextFormatter;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.QAResultViewModel;
import com.draratro.dtv.promos.model.QuestionAnswerResult;
import com.draratro.dtv.promos.model.SurveyParams;
import com.draratro.dtv.promos.model.SurveyQA;
import com.draratro.dtv.promos.model.SurveyResponses;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SurveyQuestionFragment extends Fragment {
    public static final String TAG = SurveyQuestionFragment.class.getSimpleName();

    /**
     * Pairs the id stored in results with the row's position on screen; the two differ when the
     * survey supplies a display order.
     */
    public class IndexedChoice {
        public int choiceId;
        public int displayIndex;

        public IndexedChoice(int choiceId, int displayIndex) {
            this.choiceId = choiceId;
            this.displayIndex = displayIndex;
        }
    }

    /**
     * Selects the layout inflated in onCreateView; VERTICAL shares the default branch.
     */
    public enum LayoutStyle {
        NOSCROLL,
        VERTICAL,
        HORIZONTAL,
        HELP,
        SUBMITTC
    }
    /**
     * Set while this page is the visible one, so subclasses that build views later can still apply
     * navigation state.
     */
    public boolean focused = false;
    public List<QuestionAnswerResult.Choice> selectedChoices;
    /**
     * Integer forms of the saved choice ids, used to pre-check answers when the choices are
     * rebuilt.
     */
    public List<Integer> selectedIds;
    public QuestionAnswerResult currentResult;
    public String surveyId;
    public ImageView leftArrow;
    public ImageView rightArrow;
    public int position;
    public String sectionName;
    public LayoutStyle layoutStyle;
    public QAResultViewModel resultViewModel;
    public SurveyQA survey;
    public View defaultFocusView;
    public TextView questionView;
    public TextView descriptionView;
    public ViewGroup answerContainer;

    public SurveyQuestionFragment(SurveyParams params, LayoutStyle layoutStyle) {
        setSurvey(params.survey);
        setLayoutStyle(layoutStyle);
        setPosition(params.position);
        setSurveyId(params.id);
        setLeftArrow(params.leftArrow);
        setRightArrow(params.rightArrow);
        setSectionName(params.sectionName);
    }

    /**
     * Uses the display index as both id and position, and replaces any earlier choices with
     * exactly this one. It changes and returns the shared currentResult, so currentResult must
     * already be set by loadSelectedChoices.
     */
    public QuestionAnswerResult buildSingleChoiceResult(int choiceDisplayIndex) {
        List choices = new ArrayList<QuestionAnswerResult.Choice>();
        QuestionAnswerResult.Choice choice = new QuestionAnswerResult.Choice();
        choice.choiceId = Integer.toString(choiceDisplayIndex);
        choice.choiceDisplayIndex = choiceDisplayIndex;
        choices.add(choice);
        currentResult.choices = choices;
        return currentResult;
    }

    /**
     * Like buildSingleChoiceResult, but keeps the answer id separate from its on-screen position.
     */
    public QuestionAnswerResult buildChoiceResult(IndexedChoice indexedChoice) {
        List choices = new ArrayList<QuestionAnswerResult.Choice>();
        QuestionAnswerResult.Choice choice = new QuestionAnswerResult.Choice();
        choice.choiceId = Integer.toString(indexedChoice.choiceId);
        choice.choiceDisplayIndex = indexedChoice.displayIndex;
        choices.add(choice);
        currentResult.choices = choices;
        return currentResult;
    }

    public ViewGroup getAnswerContainer() {
        return answerContainer;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public View getDefaultFocusView() {
        return defaultFocusView;
    }

    public SurveyResponses getSurveyResponses() {
        return resultViewModel.getFullData(surveyId);
    }

    public ImageView getLeftArrow() {
        return leftArrow;
    }

    public SurveyResponses getResponses(int position) {
        return resultViewModel.getData(surveyId, position);
    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns null before onCreateView has created the view model, when nothing is stored for the
     * position, and when the stored responses hold anything other than exactly one entry.
     */
    public QuestionAnswerResult getSingleResult(int position) {
        if (resultViewModel == null) {
            return null;
        }
        SurveyResponses res = resultViewModel.getData(surveyId, position);
        if (res != null && res.surveyResponse != null && res.surveyResponse.size() == 1) {
            return res.surveyResponse.get(0);
        }
        return null;
    }

    public ImageView getRightArrow() {
        return rightArrow;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        switch (getLayoutStyle()) {
            case NOSCROLL:
                view = inflater.inflate(R.layout.survey_generic_fragment_noscroll, container, false);
                break;
            case HORIZONTAL:
                view = inflater.inflate(R.layout.survey_generic_fragment_horizontal, container, false);
                break;
            case HELP:
                view = inflater.inflate(R.layout.survey_help_fragment, container, false);
                break;
            case SUBMITTC:
                view = inflater.inflate(R.layout.survey_terms_conditions, container, false);
                break;
            default:
                view = inflater.inflate(R.layout.survey_generic_fragment_vertical, container, false);
                break;
        }
        questionView = view.findViewById(R.id.survey_question);
        questionView.setText(BulletTextFormatter.replaceBulletsWithText(Html.fromHtml(getSurvey().getTitle(), Html.FROM_HTML_MODE_LEGACY)));
        descriptionView = view.findViewById(R.id.survey_desc);
        descriptionView.setText(BulletTextFormatter.replaceBulletsWithText(Html.fromHtml(getSurvey().getDescription(), Html.FROM_HTML_MODE_LEGACY)));
        answerContainer = view.findViewById(R.id.survey_answer);
        // The view model is scoped to the activity, so answers outlive this fragment and are
        // shared with the other question pages of the same activity.
        ViewModelProvider.NewInstanceFactory viewModelFactory =
                new ViewModelProvider.NewInstanceFactory();
        resultViewModel = new ViewModelProvider(getActivity(), viewModelFactory)
                .get(QAResultViewModel.class);
        // Must follow the view-model assignment, because getSingleResult reads it.
        loadSelectedChoices();
        return view;
    }

    public String getSectionName() {
        return sectionName;
    }

    public SurveyQA getSurvey() {
        return survey;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public LayoutStyle getLayoutStyle() {
        return layoutStyle;
    }

    public TextView getQuestionView() {
        return questionView;
    }

    public boolean hasDisplayOrder() {
        return !(getSurvey().getDisplayOrder() == null);
    }

    public boolean isFocused() {
        return focused;
    }

    /**
     * Reuses the saved result for this position or starts an empty one. Saved choice ids must be
     * numeric strings, because Integer.parseInt throws otherwise. If a saved result has null
     * choices, selectedChoices becomes a new list while currentResult.choices stays null until a
     * subclass assigns it.
     */
    public final void loadSelectedChoices() {
        selectedIds = new ArrayList<>();
        currentResult = getSingleResult(getPosition());
        if (currentResult != null) {
            selectedChoices = currentResult.choices;
            if (selectedChoices != null) {
                for (QuestionAnswerResult.Choice choice : selectedChoices) {
                    selectedIds.add(Integer.parseInt(choice.choiceId));
                }
            } else {
                selectedChoices = new ArrayList<QuestionAnswerResult.Choice>();
            }
        } else {
            createEmptyResult();
        }
    }

    public void markUnfocused() {
        focused = false;
    }

    /**
     * Clears the arrows' links back into the page so they cannot point at a view from another
     * page; subclasses set them again when an answer gains focus.
     */
    public void requestInitialFocus() {
        focused = true;
        if (defaultFocusView != null) {
            defaultFocusView.requestFocus();
        }
        setLeftArrowNextFocusRight(View.NO_ID);
        setRightArrowNextFocusLeft(View.NO_ID);
    }

    public void disableRightArrow() {
        rightArrow.setEnabled(false);
        rightArrow.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public void enableRightArrow() {
        rightArrow.setEnabled(true);
        rightArrow.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * The action carries the survey id as a suffix, so a receiver listens for one survey only. For
     * example, id "42" gives "local_broadcast_survey_next42".
     */
    public void sendNextBroadcast() {
        if (getContext() != null) {
            getContext().sendBroadcast(new Intent(new StringBuilder("local_broadcast_survey_next").append(surveyId)
                    .toString()));
        }
    }

    public void focusRightArrow() {
        rightArrow.requestFocus();
    }

    /**
     * Starts a blank answer tagged with this question's id and with its page position as the
     * display index.
     */
    public void createEmptyResult() {
        currentResult = new QuestionAnswerResult();
        currentResult.questionId = getSurvey().getqID();
        currentResult.questionDisplayIndex = getPosition();
        selectedChoices = new ArrayList<>();
    }

    public void setAnswerContainer(ViewGroup answerContainer) {
        this.answerContainer = answerContainer;
    }

    public void setDescriptionView(TextView descriptionView) {
        this.descriptionView = descriptionView;
    }

    public void setDefaultFocusView(View view) {
        defaultFocusView = view;
    }

    public void setLeftArrow(ImageView leftArrow) {
        this.leftArrow = leftArrow;
    }

    public void setLeftArrowNextFocusRight(int id) {
        getLeftArrow().setNextFocusRightId(id);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Wraps the single result and stores it under this survey id and position, replacing what was
     * there.
     */
    public void saveResult(int position, QuestionAnswerResult result) {
        SurveyResponses data = new SurveyResponses(result);
        resultViewModel.putData(surveyId, position, data);
        Gson encoder = new Gson();
        encoder.toJson(result);
    }

    /**
     * Treats menu visibility as "this page is now the current one": it enables the right arrow and
     * moves focus in, and it only drops the focused flag when hidden.
     */
    @Override
    public void setMenuVisibility(boolean isVisible) {
        super.setMenuVisibility(isVisible);
        if (isVisible) {
            enableRightArrow();
            requestInitialFocus();
        } else {
            markUnfocused();
        }
    }

    /**
     * Stores a full response set. getSingleResult reads back only sets that hold exactly one
     * entry.
     */
    public void saveResponses(int position, SurveyResponses responses) {
        resultViewModel.putData(surveyId, position, responses);
        Gson encoder = new Gson();
        encoder.toJson(responses);
    }

    public void setRightArrow(ImageView rightArrow) {
        this.rightArrow = rightArrow;
    }

    public void setRightArrowNextFocusLeft(int id) {
        getRightArrow().setNextFocusLeftId(id);
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setSurvey(SurveyQA survey) {
        this.survey = survey;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public void setLayoutStyle(LayoutStyle layoutStyle) {
        this.layoutStyle = layoutStyle;
    }

    public void setQuestionView(TextView questionView) {
        this.questionView = questionView;
    }
}
