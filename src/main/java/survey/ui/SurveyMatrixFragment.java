/*
 * Collects matrix answers in a SparseArray keyed by section index (the answer value). Each entry
 * is a QuestionAnswerResult that lists the checked primary choices for that section.
 * onActivityCreated restores saved responses first and then builds a MatrixView over that same
 * array. Cell events reach updateAnswer only while the fragment is focused. requestInitialFocus
 * attaches the listener and markUnfocused detaches it. Each change resaves the full response list
 * for this position and updates the arrows. Except for checkbox matrices, moving on requires every
 * section to have an answer.
 */
package survey.ui;

import android.os.Bundle;
import android.util.SparseArray;

import com.draratro.dtv.promos.model.QuestionAnswerResult;
import com.draratro.dtv.promos.model.SurveyParams;
import com.draratro.dtv.promos.model.SurveyQA;
import com.draratro.dtv.promos.model.SurveyResponses;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SurveyMatrixFragment extends SurveyQuestionFragment implements MatrixView.MatrixListener {

    public static final String TAG = SurveyMatrixFragment.class.getSimpleName();

    public MatrixView matrixView;
    /**
     * A key is present only while that section has at least one checked choice.
     */
    public SparseArray<QuestionAnswerResult> answers = new SparseArray<>();
    public int questionCount = 0;

    public SurveyMatrixFragment(SurveyParams survey) {
        super(survey, LayoutStyle.NOSCROLL);
        // updateNavigation compares the number of answered sections with this count of primary
        // answers.
        questionCount = getSurvey().getAnswersPrimary().size();
    }

    public final void buildMatrix() {
        matrixView = new MatrixView(getContext(), getSurvey(), answers);
        getAnswerContainer().addView(matrixView);

        setDefaultFocusView(matrixView.getFirstFocus());

        if(isFocused())
            requestInitialFocus();
    }

    public final void updateAnswer(int answer, int primary, boolean isChecked) {
        QuestionAnswerResult result = answers.get(answer);

        // The first check in a section creates its result; an uncheck for a section with no result
        // does nothing.
        if(result == null) {
            if(isChecked) {
                List<QuestionAnswerResult.Choice> choice = new ArrayList<>();
                 QuestionAnswerResult.Choice c = new QuestionAnswerResult.Choice();

                c.choiceId = Integer.toString(primary);
                c.choiceDisplayIndex = primary;
                choice.add(c);

                QuestionAnswerResult r = new QuestionAnswerResult();
                r.questionId = getSurvey().getqID();
                r.questionDisplayIndex = getPosition();

                r.sectionId = Integer.toString(answer);
                r.sectionDisplayIndex = answer;

                r.choices = choice;

                //Add result
                answers.append(answer, r);
            }
        } else {
            if(isChecked) {
                QuestionAnswerResult.Choice c = new QuestionAnswerResult.Choice();

                c.choiceId = Integer.toString(primary);
                c.choiceDisplayIndex = primary;

                // Further checks in the same section add another choice to the existing result.
                result.choices.add(c);
            } else {
                for(Iterator<QuestionAnswerResult.Choice> i = result.choices.iterator(); i.hasNext(); ) {
                    QuestionAnswerResult.Choice c = i.next();

                    // Every choice with this column index is removed, and a section left with no
                    // choices is dropped so it stops counting as answered.
                    if(c.choiceDisplayIndex == primary) {
                        i.remove();
                    }
                }

                if(result.choices.size() == 0) {
                    answers.remove(answer);
                }
            }
        }

        // The whole array is resaved after each change, in ascending key order. Example: with
        // sections 0 and 2 answered, two responses are saved.
        SurveyResponses responses = new SurveyResponses();
        for(int i = 0; i < answers.size(); i++) {
            int key = answers.keyAt(i);

            responses.surveyResponse.add(answers.get(key));
        }

        saveResponses(getPosition(), responses);

        updateNavigation();
    }

    public final void updateNavigation() {

        // Checkbox matrices never change the arrow state here.
        if(getSurvey().getqType() == SurveyQA.SurveyType.matrix_checkbox) {
            return;
        }

        // Example: with 4 sections and 3 answered, the right arrow stays disabled.
        if(answers.size() == questionCount) {
            enableRightArrow();
            focusRightArrow();
        } else {
            disableRightArrow();
        }
    }

    public final void restoreAnswers() {
        SurveyResponses responses = getResponses(getPosition());

        if(responses != null && responses.surveyResponse != null) {
            for (QuestionAnswerResult result : responses.surveyResponse) {
                // Keys come from sectionDisplayIndex, the same keys that updateAnswer writes.
                answers.put(result.sectionDisplayIndex, result);
            }
        }
        else {
            answers = new SparseArray<>();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This must come before buildMatrix, because MatrixView receives the answers array as it
        // stands after restoring.
        restoreAnswers();
        buildMatrix();
    }

    @Override
    public void markUnfocused() {
        super.markUnfocused();

        // With the listener detached, cell changes made while unfocused are not handled here.
        if(matrixView != null) matrixView.setMatrixListener(null);
    }

    @Override
    public void requestInitialFocus() {
        super.requestInitialFocus();

        if(matrixView != null) matrixView.setMatrixListener(this);

        updateNavigation();
    }

    @Override
    public void onCellChecked(int answer, int primary, boolean isChecked) {

        // Checks are applied only while focused, in addition to the listener being detached in
        // markUnfocused.
        if(isFocused())
            updateAnswer(answer, primary, isChecked);
    }

    @Override
    public void onCellFocused(int answer) {

        // The focused cell's answer value becomes the focus target of both arrows.
        setLeftArrowNextFocusRight(answer);
        setRightArrowNextFocusLeft(answer);
    }
}
