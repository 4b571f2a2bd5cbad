/*
 * Renders a single-choice survey question as a horizontal row of radio buttons, one per primary
 * answer, with one or two secondary answers shown as side labels. onActivityCreated builds the row
 * once, re-checks any index found in selectedIds and picks a default focus button. updateFocus
 * then enables the right arrow from the group's checked state and links the arrows to the row's
 * ends. A check change while the fragment is focused turns the button's child index into the
 * result, saves it under this question's position and moves focus to the right arrow.
 */
package survey.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.core.BulletTextFormatter;
import app.core.DensityUtils;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.SurveyParams;

import androidx.annotation.Nullable;

public class ChoiceQuestionFragment extends SurveyQuestionFragment {

    public static final String TAG = ChoiceQuestionFragment.class.getSimpleName();

    /**
     * Created in buildView and null until then, which is why updateFocus checks it before use.
     */
    public RadioGroup choiceGroup;

    // Choice question
    public ChoiceQuestionFragment(SurveyParams surveyParams) {
        super(surveyParams, LayoutStyle.HORIZONTAL);
    }

    /**
     * Create the RadioButtons.
     */
    public final void buildView() {
        // Outer row that holds an optional leading label, the radio group and an optional trailing
        // label, in that order.
        LinearLayout main = new LinearLayout(getContext());
        main.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        main.setOrientation(LinearLayout.HORIZONTAL);

        choiceGroup = new RadioGroup(getContext());
        choiceGroup.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        choiceGroup.setOrientation(LinearLayout.HORIZONTAL);

        // The loop index equals the button's child index in the group, which the listener later
        // reads back as the answer index; three answers give indices 0, 1 and 2.
        for (int i = 0; i < getSurvey().getAnswersPrimary().size(); i++) {
            RadioButton but = new RadioButton(getContext());
            // RadioGroup tracks the checked button by id, and updateFocus links the arrows to
            // these ids, so each button needs a unique one.
            but.setId(View.generateViewId());
            styleOption(but, getSurvey().getAnswersPrimary().get(i));
            choiceGroup.addView(but);

            // restore a previously selected answer
            if (selectedIds != null && selectedIds.contains(i)) {
                // The listener is attached only after this loop, so restoring a check here does
                // not save a result or move focus.
                but.setChecked(true);
            }

            // save for later focusing
            if (i == getSurvey().getDefaultPrimaryHighlight()) {
                // If the default highlight index matches no button, nothing is chosen here and the
                // fallback after the loop applies.
                setDefaultFocusView(but);
            }
        }

        // Whenever buttons are pressed store the value
        choiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup grp, int checkedId) {
                // The id belongs to one of the group's own children, so indexOfChild below gives
                // the zero-based answer index.
                RadioButton button = (RadioButton) grp.findViewById(checkedId);
                // Acts only when the button reports checked and the fragment is focused, so
                // changes made while another page has focus are not saved.
                if (button.isChecked() & isFocused()) {
                    int newSelection = grp.indexOfChild(button);
                    // A fresh result is built from the index and saved under this question's
                    // position, replacing any earlier answer.
                    currentResult = buildSingleChoiceResult(newSelection);
                    saveResult(getPosition(), currentResult);
                    enableRightArrow();
                    focusRightArrow();
                }
            }
        });

        // Falls back to the first button; with no primary answers getChildAt(0) returns null and
        // the default focus stays null.
        if (getDefaultFocusView() == null) {
            setDefaultFocusView(choiceGroup.getChildAt(0));
        }

        // One layout params object is shared by both labels so each is centred vertically against
        // the buttons.
        LinearLayout.LayoutParams choicesLP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        choicesLP.gravity = Gravity.CENTER_VERTICAL;

        // With one or two secondary answers the first one becomes a label before the buttons; with
        // none or more than two, no labels are shown.
        if (getSurvey().getAnswersSecondary().size() > 0 &&
                getSurvey().getAnswersSecondary().size() <= 2) {
            TextView labelTxt = new TextView(getContext());
            // The HTML is parsed in legacy mode and bullets are replaced by text before display.
            labelTxt.setText(BulletTextFormatter.replaceBulletsWithText(
                    Html.fromHtml(getSurvey().getAnswersSecondary().get(0), Html.FROM_HTML_MODE_LEGACY)));
            labelTxt.setLayoutParams(choicesLP);
            // 10dp of end padding separates the leading label from the first button.
            labelTxt.setPadding(0, 0, (int) DensityUtils.dpToPx(10, getContext()), 0);
            main.addView(labelTxt);
        }

        main.addView(choiceGroup);

        // The trailing label appears only when there are exactly two secondary answers, so index 1
        // always exists here.
        if (getSurvey().getAnswersSecondary().size() > 1 &&
                getSurvey().getAnswersSecondary().size() <= 2) {
            TextView labelTxt = new TextView(getContext());
            labelTxt.setText(BulletTextFormatter.replaceBulletsWithText(
                    Html.fromHtml(getSurvey().getAnswersSecondary().get(1), Html.FROM_HTML_MODE_LEGACY)));
            labelTxt.setLayoutParams(choicesLP);
            main.addView(labelTxt);
        }

        getAnswerContainer().addView(main);
    }

    public final void styleOption(RadioButton but, String val) {
        LinearLayout.LayoutParams butLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        butLayout.setMarginEnd((int) DensityUtils.dpToPx(10, getContext()));
        but.setLayoutParams(butLayout);
        but.setButtonDrawable(null); // remove the built in radio dial

        but.setText(val);

        // Both the TextView and View minimum sizes are cleared so the button wraps its text plus
        // the 10dp padding.
        but.setMinWidth(0);
        but.setMinimumWidth(0);
        but.setMinHeight(0);
        but.setMinimumHeight(0);

        but.setPadding((int) DensityUtils.dpToPx(10, getContext()), (int) DensityUtils.dpToPx(10, getContext()),
                (int) DensityUtils.dpToPx(10, getContext()), (int) DensityUtils.dpToPx(10, getContext()));
        // Selector background and text colours show the checked and focused states in place of the
        // removed dial.
        but.setBackgroundResource(R.drawable.survey_radio_button_bkgd_white_selector);
        but.setTextColor(getResources().getColorStateList(R.color.survey_radio_button_textcolor_white_selector, null));
    }

    public final void updateFocus() {
        if (choiceGroup != null) {
            // -1 means no button is checked, so the user cannot move on yet.
            if (choiceGroup.getCheckedRadioButtonId() == -1) {
                disableRightArrow();
            } else {
                enableRightArrow();
            }
        }

        if (choiceGroup != null && choiceGroup.getChildCount() > 0) {
            // The left arrow's right neighbour is the first button and the right arrow's left
            // neighbour is the last, so horizontal navigation flows through the row.
            setLeftArrowNextFocusRight(choiceGroup.getChildAt(0).getId());
            setRightArrowNextFocusLeft(choiceGroup.getChildAt(choiceGroup.getChildCount() - 1).getId());
        }

        if (getDefaultFocusView() != null) {
            getDefaultFocusView().requestFocus();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        buildView();
        // Focus state is applied here only when this page already has focus; otherwise
        // requestInitialFocus applies it later.
        if (isFocused()) {
            updateFocus();
        }
    }

    @Override
    public void requestInitialFocus() {
        super.requestInitialFocus();

        updateFocus();
    }
}
