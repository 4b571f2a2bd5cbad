/*
 * Free-text survey question using an EditText inflated from a layout. Text changes while the
 * fragment is focused, and a released Enter key, copy non-empty valid text into currentResult and
 * save it under this question's position, enabling the right arrow; empty or invalid text disables
 * the arrow. refreshState applies the same rule when the view is built and whenever initial focus
 * is requested, and also links both arrows to the text field.
 */
package survey.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.QuestionAnswerResult;
import com.draratro.dtv.promos.model.SurveyParams;

import androidx.annotation.Nullable;

public class TextQuestionFragment extends SurveyQuestionFragment {

    public static final String TAG = TextQuestionFragment.class.getSimpleName();

    public EditText editText;

    // Text question
    public TextQuestionFragment(SurveyParams surveyParams) {
        super(surveyParams, LayoutStyle.VERTICAL);
    }

    /**
     * Create the view
     */
    public final void buildView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.survey_edittext_fragment, null);
        editText = view.findViewById(R.id.textEntry);
        // The generated id replaces the layout id and is the target of both arrow focus links in
        // refreshState.
        editText.setId(View.generateViewId());

        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of Enter is handled; returning false lets the EditText still
                // process the key itself.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (editText.length() > 0 && isValidInput(editText.getText())) {
                        hideKeyboard(getActivity());
                        // currentResult is changed in place rather than rebuilt, so it must
                        // already exist before any Enter or text change arrives.
                        currentResult.text = editText.getText().toString();
                        saveResult(getPosition(), currentResult);
                        enableRightArrow();
                        focusRightArrow();
                    } else {
                        disableRightArrow();
                    }
                }
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Edits made while the page is not focused change the text but are not saved and
                // do not touch the arrows.
                if (isFocused()) {
                    if (s.length() > 0 && isValidInput(editText.getText())) {
                        enableRightArrow();
                        currentResult.text = editText.getText().toString();
                        saveResult(getPosition(), currentResult);
                    } else {
                        disableRightArrow();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // restore an existing result
        QuestionAnswerResult result = getSingleResult(getPosition());
        if (result != null) {
            // The watcher is already attached, so this setText also saves the result and sets the
            // arrow state when the page is focused.
            editText.setText(result.text);
        }

        // Unlike the other question types, the text field is linked to both arrows, so left and
        // right navigation both return to it.
        refreshState();

        getAnswerContainer().addView(view);
    }

    /**
     * Any text is accepted here, so only an empty field keeps the right arrow disabled.
     */
    public boolean isValidInput(CharSequence text) {
        return true;
    }

    public void refreshState() {
        if (isFocused()) {
            if (editText.getText().length() > 0 && isValidInput(editText.getText())) {
                enableRightArrow();
            } else {
                disableRightArrow();
            }
            setLeftArrowNextFocusRight(editText.getId());
            setRightArrowNextFocusLeft(editText.getId());
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only while it is accepting text, using the window token of the
        // activity's focused view.
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        buildView();
    }

    @Override
    public void requestInitialFocus() {
        super.requestInitialFocus();

        if (editText != null) {
            editText.requestFocus();
            // Applied after focus is requested, so the arrow state and links match the restored
            // text.
            refreshState();
        }
    }
}
