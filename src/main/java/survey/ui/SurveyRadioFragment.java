/*
 * Shows a single-choice question as a horizontal row of radio buttons, with secondary labels in a
 * row beneath. buildRadioButtons runs from onActivityCreated and inflates one button per primary
 * answer, tagged with its index. A stored answer is checked at once if the fragment is focused;
 * otherwise it is kept in pendingButton. The shared checkedListener keeps one button checked by
 * unchecking the previous selectedButton, and it saves a result only while focused.
 * restoreRadioState runs at creation when focused and on each initial focus. It applies a pending
 * check, sets the arrow state and links arrow focus to the first and last buttons.
 */
package survey.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.core.BulletTextFormatter;
import app.core.DensityUtils;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.SurveyParams;

import androidx.annotation.Nullable;

public class SurveyRadioFragment extends SurveyQuestionFragment {

    public static final String TAG = SurveyRadioFragment.class.getSimpleName();

    /**
     * The currently checked button; checkedListener unchecks it when another button is checked.
     */
    public CompoundButton selectedButton;
    /**
     * Holds a stored answer found while the fragment was unfocused, until restoreRadioState checks
     * it.
     */
    public RadioButton pendingButton = null;


    public SurveyRadioFragment(SurveyParams survey) {
        super(survey, LayoutStyle.HORIZONTAL);
    }

    /**
     * The two ends of the row, used as arrow focus targets.
     */
    public RadioButton firstButton, lastButton;

    public final void buildRadioButtons() {

        float bottomMargin = DensityUtils.dpToPx(20, this.getContext());
        float topMargin = DensityUtils.dpToPx(15, this.getContext());
        int defaultButtonWidth = (int)DensityUtils.dpToPx(32, this.getContext());

        LinearLayout multiRowContainer = new LinearLayout(this.getContext());

        LinearLayout.LayoutParams multiRowContainerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        multiRowContainer.setLayoutParams(multiRowContainerLayoutParams);
        multiRowContainer.setOrientation(LinearLayout.VERTICAL);

        LinearLayout firstRowContainer = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams firstRowContainerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        firstRowContainer.setLayoutParams(firstRowContainerLayoutParams);
        firstRowContainer.setOrientation(LinearLayout.HORIZONTAL);

        int dividedWidth = (int)DensityUtils.dpToPx(470, this.getContext());
        // Each button gets an even share of a 470dp width after the button widths are subtracted.
        // Example: 5 answers with 32dp buttons give (470 - 160) / 5 = 62dp. At least one primary
        // answer is needed, since the count is the divisor.
        int spacing = ((dividedWidth-(defaultButtonWidth*getSurvey().getAnswersPrimary().size()))/getSurvey().getAnswersPrimary().size());

        // When the buttons crowd the width, spacing falls back to 15dp. Example: 14 answers give
        // (470 - 448) / 14, about 1dp, which is below 10dp, so 15dp is used.
        if(spacing < (int)DensityUtils.dpToPx(10, this.getContext()))
            spacing = (int)DensityUtils.dpToPx(15, this.getContext());

        // Each title's minimum width is the button width plus the spacing, e.g. 32 + 62 = 94dp.
        spacing += defaultButtonWidth;

        for(int i = 0; i < getSurvey().getAnswersPrimary().size(); i++) {
            final View v2 = getActivity().getLayoutInflater().inflate(R.layout.survey_radiobutton_text_vertical, null);

            final RadioButton radioButton = v2.findViewById(R.id.radioButtonItem);
            radioButton.setId(View.generateViewId());
            // The tag holds the answer index that checkedListener turns into the saved result.
            radioButton.setTag(Integer.valueOf(i));

            // The survey's highlight index picks the default focus button.
            if(i == getSurvey().getDefaultPrimaryHighlight()) {
                setDefaultFocusView(radioButton);
            }
            radioButton.setButtonTintList(ColorStateList.valueOf(getActivity().getColor(R.color.checkbox_tint_not_selected)));

            radioButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if(hasFocus) {
                        radioButton.setBackgroundColor(getResources().getColor(R.color.white, null));
                        radioButton.setButtonTintList(ColorStateList.valueOf(getActivity().getColor(R.color.checkbox_tint_selected)));
                    } else {
                        radioButton.setBackgroundColor(Color.TRANSPARENT);
                        radioButton.setButtonTintList(ColorStateList.valueOf(getActivity().getColor(R.color.checkbox_tint_not_selected)));
                    }
                }
            });

            // The listener is removed before unchecking so the reset does not reach
            // checkedListener, and then it is attached again.
            radioButton.setOnCheckedChangeListener(null);

            radioButton.setChecked(false);

            radioButton.setOnCheckedChangeListener(checkedListener);

            // The answer's HTML is parsed to plain text and used as the button's accessibility
            // label.
            radioButton.setContentDescription(Html.fromHtml(getSurvey().getAnswersPrimary().get(i), Html.FROM_HTML_MODE_LEGACY));

            //Track for nav
            if(i == 0) firstButton = radioButton;
            if(i == getSurvey().getAnswersPrimary().size() - 1) lastButton = radioButton;

            //This sets the text of the radio button
            TextView radioTitle = v2.findViewById(R.id.radioTitle);
            radioTitle.setText(BulletTextFormatter.replaceBulletsWithText(Html.fromHtml(getSurvey().getAnswersPrimary().get(i), Html.FROM_HTML_MODE_LEGACY)));
            radioTitle.setGravity(Gravity.CENTER);
            radioTitle.setMinWidth(spacing);
            radioTitle.setMinimumWidth(spacing);
            radioTitle.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO); //The radio button's content description already carries this text

            firstRowContainer.addView(v2);

            // selectedIds holds stored answer indexes. Only a focused fragment checks the button
            // now, which lets checkedListener save it; otherwise the check waits in pendingButton.
            if(selectedIds!= null && selectedIds.contains(i)) {
                pendingButton = radioButton;

                if(isFocused()) {
                    pendingButton.setChecked(true);
                    pendingButton = null;
                    enableRightArrow();
                }
            }

            // The first button is used when no default is set yet; a later button that matches the
            // highlight index still replaces it.
            if(getDefaultFocusView() == null) {
                setDefaultFocusView(radioButton);
            }
        }

        multiRowContainer.addView(firstRowContainer);

        //Second row holds the secondary answer labels
        LinearLayout secondRowContainer = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams secondRowContainerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        secondRowContainer.setLayoutParams(secondRowContainerLayoutParams);
        secondRowContainer.setOrientation(LinearLayout.HORIZONTAL);

        for(int i = 0; i < getSurvey().getAnswersSecondary().size(); i++) {
            LinearLayout textContainer = new LinearLayout(this.getContext());
            // Zero width with weight 1 splits the second row evenly between the labels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            textContainer.setLayoutParams(layoutParams);

            // With several labels, the first is aligned to the start, the last to the end and the
            // rest are centred; a single label is centred.
            if(getSurvey().getAnswersSecondary().size() != 1) {
                if(i == 0)
                    textContainer.setGravity(Gravity.START);
                else if(i == getSurvey().getAnswersSecondary().size() - 1)
                    textContainer.setGravity(Gravity.END);
                else
                    textContainer.setGravity(Gravity.CENTER);
            } else {
                textContainer.setGravity(Gravity.CENTER);
            }

            TextView textView = new TextView(getContext());
            textView.setText(BulletTextFormatter.replaceBulletsWithText(Html.fromHtml(getSurvey().getAnswersSecondary().get(i), Html.FROM_HTML_MODE_LEGACY)));
            textView.setGravity(Gravity.CENTER);
            textContainer.addView(textView);
            secondRowContainer.addView(textContainer);
        }

        multiRowContainer.addView(secondRowContainer);

        getAnswerContainer().addView(multiRowContainer);
    }

    public final void restoreRadioState() {
        // The arrow state starts from whether a button is already selected.
        if(selectedButton == null) {
            disableRightArrow();
        } else {
            enableRightArrow();
        }

        // A deferred stored answer is checked here, and checking it runs checkedListener.
        if(pendingButton != null) {
            pendingButton.setChecked(true);
            pendingButton = null;
            enableRightArrow();
        }

        if(firstButton != null)
            setLeftArrowNextFocusRight(firstButton.getId());

        if(lastButton != null)
            setRightArrowNextFocusLeft(lastButton.getId());

        if(getDefaultFocusView() != null) {
            getDefaultFocusView().requestFocus();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        buildRadioButtons();

        if(isFocused()) {
            restoreRadioState();
        }
    }

    public CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
            // Uncheck events are ignored, and so is a repeated check of the button that is already
            // selected.
            if(!value) return;
            if(selectedButton == compoundButton) return;
            if(selectedButton != null) {
                selectedButton.setChecked(false);
            }
            selectedButton = compoundButton;
            // The selection is tracked even while unfocused, but only a focused fragment saves a
            // result or moves focus on.
            if(!isFocused()) return;

            // The tag is the answer index set in buildRadioButtons.
            currentResult = buildSingleChoiceResult((Integer)compoundButton.getTag());
            saveResult(getPosition(), currentResult);

            enableRightArrow();
            focusRightArrow();
        }
    };

    @Override
    public void requestInitialFocus() {
        super.requestInitialFocus();
        restoreRadioState();
    }
}
