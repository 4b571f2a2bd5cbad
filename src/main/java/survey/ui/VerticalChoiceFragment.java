/*
 * Multi-select question page that shows the survey's primary answers as a vertical list of
 * checkboxes, in display order when one is given. The list is built in onActivityCreated and
 * pre-checks answers saved earlier. Every check change updates selectedChoices and saves it to the
 * shared view model. The right arrow is enabled only while at least one answer is selected. An
 * answer whose text matches the survey's "none" text excludes all others.
 */
package survey.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.BulletTextFormatter;
import app.core.DensityUtils;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.QuestionAnswerResult;
import com.draratro.dtv.promos.model.SurveyParams;

import androidx.annotation.Nullable;

import java.util.Iterator;

public class VerticalChoiceFragment extends SurveyQuestionFragment {
    public static final String TAG = VerticalChoiceFragment.class.getSimpleName();
    /**
     * Keyed by row index (the checkbox tag); the value is the choice object added to
     * selectedChoices when that row is checked.
     */
    public SparseArray<QuestionAnswerResult.Choice> choiceMap;
    public CheckBox noneBox;
    public LinearLayout choiceList;

    public VerticalChoiceFragment(SurveyParams params) {
        super(params, LayoutStyle.VERTICAL);
    }

    public final void buildChoices() {
        choiceList = new LinearLayout(getContext());
        choiceList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        choiceList.setOrientation(LinearLayout.VERTICAL);
        CheckBox previousCheckBox = null;
        for (int idx = 0; idx < getSurvey().getAnswersPrimary().size(); idx++) {
            String choiceText = getSurvey().getAnswersPrimary().get(idx);
            IndexedChoice choice = new IndexedChoice(idx, idx);
            if (hasDisplayOrder()) {
                // With display order [2, 0, 1], row 0 shows answer 2 and stores choiceId 2 but
                // keeps display index 0.
                choiceText = getSurvey().getAnswersPrimary().get(getSurvey().getDisplayOrder().get(idx));
                choice.choiceId = getSurvey().getDisplayOrder().get(idx);
            }
            final RelativeLayout row = new RelativeLayout(getContext());
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            final CheckBox checkBox = new CheckBox(getContext());
            checkBox.setId(View.generateViewId());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins((int) DensityUtils.dpToPx(10.0F, getContext()), 0, (int) DensityUtils.dpToPx(10.0F, getContext()), 0);
            checkBox.setLayoutParams(lp);
            checkBox.setText(BulletTextFormatter.replaceBulletsWithText(Html.fromHtml(choiceText, Html.FROM_HTML_MODE_LEGACY)));

            if (getSurvey().getNoneText().equals(choiceText)) {
                noneBox = checkBox;
            }
            // Row 0 becomes the default focus first through the fallback below; a row at the
            // highlight index then replaces it, so an out-of-range highlight leaves the first row.
            if (idx == getSurvey().getDefaultPrimaryHighlight()) {
                setDefaultFocusView(checkBox);
            }
            checkBox.setTag(idx);
            checkBox.setId(View.generateViewId());
            // Pre-checking happens before the change listener is attached, so restoring a saved
            // answer does not save it again.
            if (selectedIds != null && selectedIds.contains(choice.choiceId)) {
                checkBox.setChecked(true);
            }
            checkBox.setTextColor(Color.WHITE);
            checkBox.setButtonTintList(ColorStateList.valueOf(getActivity().getColor(R.color.checkbox_tint_not_selected)));
            checkBox.setFocusable(true);
            // When a row gains focus, both arrows link their inward focus to it, so stepping back
            // from an arrow returns to the last focused answer.
            checkBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        setLeftArrowNextFocusRight(checkBox.getId());
                        setRightArrowNextFocusLeft(checkBox.getId());
                        row.setBackgroundColor(Color.WHITE);
                        checkBox.setTextColor(Color.BLACK);
                        checkBox.setButtonTintList(ColorStateList.valueOf(getActivity().getColor(R.color.checkbox_tint_selected)));
                    } else {
                        row.setBackgroundColor(Color.TRANSPARENT);
                        checkBox.setTextColor(Color.WHITE);
                        checkBox.setButtonTintList(ColorStateList.valueOf(getActivity().getColor(R.color.checkbox_tint_not_selected)));
                    }
                }
            });
            checkBox.setNextFocusLeftId(getLeftArrow().getId());
            // Chains up and down focus between neighbouring rows in list order.
            if (previousCheckBox != null) {
                previousCheckBox.setNextFocusDownId(checkBox.getId());
                checkBox.setNextFocusUpId(previousCheckBox.getId());
            }
            QuestionAnswerResult.Choice result = new QuestionAnswerResult.Choice();
            result.choiceId = String.valueOf(choice.choiceId);
            result.choiceDisplayIndex = choice.displayIndex;
            choiceMap.append(idx, result);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int tagValue = (int) checkBox.getTag();
                    if (isChecked) {
                        // "None" excludes every other answer and the other way round
                        if (noneBox != null && noneBox.isChecked() && checkBox != noneBox) {
                            noneBox.setChecked(false);
                        }
                        if (noneBox != null && checkBox == noneBox) {
                            // Each unchecked box fires its listener and removes its own choice,
                            // leaving only "none".
                            uncheckAllExceptNone();
                        } else {
                            // Removing before adding keeps a choice from appearing twice in the
                            // selection.
                            removeChoice(choiceMap.get(tagValue).choiceId);
                        }
                        selectedChoices.add(choiceMap.get(tagValue));
                    } else {
                        removeChoice(choiceMap.get(tagValue).choiceId);
                    }

                    // Saves after every change, and disables the right arrow once nothing is
                    // selected.
                    currentResult.choices = selectedChoices;
                    saveResult(getPosition(), currentResult);
                    if (selectedChoices != null && selectedChoices.size() == 0) {
                        disableRightArrow();
                    } else {
                        enableRightArrow();
                    }
                }
            });
            row.addView(checkBox);
            choiceList.addView(row);
            if (getDefaultFocusView() == null) {
                setDefaultFocusView(checkBox);
            }
            previousCheckBox = checkBox;
        }
        getAnswerContainer().addView(choiceList);
    }

    public final void uncheckAllExceptNone() {
        // Expects the layout built by buildChoices: each row's first child is its checkbox.
        for (int i = 0; i < choiceList.getChildCount(); i++) {
            RelativeLayout row = (RelativeLayout) choiceList.getChildAt(i);
            CheckBox choiceBox = (CheckBox) row.getChildAt(0);
            if (choiceBox != noneBox) {
                choiceBox.setChecked(false);
            }
        }
    }

    /**
     * Removes every entry with the id, not just the first.
     */
    public final void removeChoice(String id) {
        if (selectedChoices != null) {
            Iterator<QuestionAnswerResult.Choice> iterator = selectedChoices.iterator();
            while (iterator.hasNext()) {
                QuestionAnswerResult.Choice choice = iterator.next();
                if (choice.choiceId.equals(id)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Also returns focus to the default row, so it needs the list to be built.
     */
    public final void refreshNavigation() {
        if (selectedChoices != null && selectedChoices.size() == 0) {
            disableRightArrow();
        } else {
            enableRightArrow();
        }
        if (getDefaultFocusView() != null) {
            getDefaultFocusView().requestFocus();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new map is made before each build, because buildChoices fills it with append by row
        // index.
        choiceMap = new SparseArray<>();
        buildChoices();
        // The page may have become visible before the list existed, so navigation is applied now
        // that it does.
        if (isFocused()) {
            refreshNavigation();
        }
    }

    @Override
    public void markUnfocused() {
        super.markUnfocused();
    }

    @Override
    public void requestInitialFocus() {
        // The base class cleared the arrow links; this restores the arrow state and focus for the
        // current selection.
        super.requestInitialFocus();
        refreshNavigation();
    }
}
