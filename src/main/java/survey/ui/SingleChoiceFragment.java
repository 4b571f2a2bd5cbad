/*
 * Shows a single-choice question as a vertical RadioGroup of the primary answers, reordered by the
 * survey's display order when one exists. onActivityCreated builds the group after base setup;
 * each button's tag records its position and the choice id it stands for. Checking an answer while
 * the fragment is focused saves a result, enables the right arrow and moves focus to it. The right
 * arrow stays disabled while no answer is checked.
 */
package survey.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.core.BulletTextFormatter;
import app.core.DensityUtils;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.SurveyParams;

import androidx.annotation.Nullable;

public class SingleChoiceFragment extends SurveyQuestionFragment {
    public static final String TAG =SingleChoiceFragment.class.getSimpleName();
    public RadioGroup answerGroup;

    public SingleChoiceFragment(SurveyParams params) {
        super(params,LayoutStyle.VERTICAL);
    }

    /**
     * Creates one button per answer, chains up/down focus between neighbors, sends left from any
     * answer to the left arrow, and pre-checks buttons whose choice id is in selectedIds.
     */
    public final void buildAnswerGroup(){
        answerGroup=new RadioGroup(getContext());
        answerGroup.setOrientation(RadioGroup.VERTICAL);
        answerGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        RadioButton previous=null;
        for(int i=0;i<getSurvey().getAnswersPrimary().size();i++){
            String answer=getSurvey().getAnswersPrimary().get(i);
            // Both values start as the position i; with a display order, choiceId becomes the
            // mapped index, so order [2,0,1] shows answer 2 first with choiceId 2.
            IndexedChoice indexedChoice=new IndexedChoice(i,i);
            if(hasDisplayOrder()){
                answer=getSurvey().getAnswersPrimary().get(getSurvey().getDisplayOrder().get(i));
                indexedChoice.choiceId=getSurvey().getDisplayOrder().get(i);
            }
            RadioButton rButton=new RadioButton(getContext());
            rButton.setText(BulletTextFormatter.replaceBulletsWithText(Html.fromHtml(answer,0)));
            int viewId=View.generateViewId();
            rButton.setId(viewId);
            rButton.setTag(indexedChoice);
            // Compares the on-screen position, not the choice id; when no position matches, the
            // first button becomes the default at the check below.
            if(i==getSurvey().getDefaultPrimaryHighlight()){setDefaultFocusView(rButton);}
            rButton.setTextColor(getResources().getColor(R.color.white,null));
            rButton.setButtonTintList(ColorStateList.valueOf(getActivity().getColor(R.color.checkbox_tint_not_selected)));
            rButton.setFocusable(true);
            rButton.setPadding(0,0,(int) DensityUtils.dpToPx(10, getContext()),0);
            rButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if(b){
                        // Points the arrows' cross focus at this button, so moving back from an
                        // arrow returns to the last focused answer.
                        setLeftArrowNextFocusRight(rButton.getId());
                        setRightArrowNextFocusLeft(rButton.getId());
                        rButton.setBackgroundColor(getResources().getColor(R.color.white,null));
                        rButton.setTextColor(getResources().getColor(R.color.black,null));
                        rButton.setButtonTintList(ColorStateList.valueOf(getActivity().getColor(R.color.checkbox_tint_selected)));
                    }else{
                        rButton.setBackgroundColor(Color.TRANSPARENT);
                        rButton.setTextColor(getResources().getColor(R.color.white,null));
                        rButton.setButtonTintList(ColorStateList.valueOf(getActivity().getColor(R.color.checkbox_tint_not_selected)));
                    }
                }
            });
            rButton.setNextFocusLeftId(getLeftArrow().getId());
            if(null!=previous){
                previous.setNextFocusDownId(rButton.getId());
                rButton.setNextFocusUpId(previous.getId());
            }
            answerGroup.addView(rButton);
            // Pre-checking comes before the group listener is attached, so restored answers are
            // not saved again.
            if(selectedIds!=null) {
                if (selectedIds.contains(indexedChoice.choiceId)) rButton.setChecked(true);
            }
            if(getDefaultFocusView()==null) setDefaultFocusView(rButton);
            previous=rButton;

        }
        answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton rb=radioGroup.findViewById(i);
                // Uses non-short-circuit &, so both sides are evaluated; changes made while the
                // fragment is not focused are not saved.
                if(rb.isChecked()&isFocused()) {
                    currentResult = buildChoiceResult((IndexedChoice) rb.getTag());
                    saveResult(getPosition(), currentResult);
                    enableRightArrow();
                    focusRightArrow();
                }
            }
        });
        getAnswerContainer().addView(answerGroup);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        buildAnswerGroup();
        if(isFocused())updateNavigationState();
    }

    @Override
    public void markUnfocused() {
        super.markUnfocused();
    }

    /**
     * getCheckedRadioButtonId returns -1 when nothing is checked, which disables the right arrow;
     * a null group enables it. Focus then moves to the default view if one is set.
     */
    public final void updateNavigationState(){
        if(answerGroup!=null&&answerGroup.getCheckedRadioButtonId()==-1)disableRightArrow();
        else enableRightArrow();
        if(getDefaultFocusView()!=null)getDefaultFocusView().requestFocus();
    }

    @Override
    public void requestInitialFocus() {
        super.requestInitialFocus();
        updateNavigationState();
    }
}
