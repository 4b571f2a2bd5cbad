/*
 * Shows a single-choice question as a spinner whose first row is a placeholder and whose other
 * rows follow the survey's display order when one is set. addDropdownView runs from
 * onActivityCreated. It builds the adapter, preselects any stored answer found in selectedIds and
 * attaches listeners. Picking a real choice while focused saves a choice result and enables the
 * right arrow. Picking the placeholder saves an empty result and disables the arrow.
 * restoreSelection runs at creation when focused and on each initial focus. It matches the arrow
 * state to the saved result and links arrow focus to the spinner.
 */
package survey.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.SurveyParams;

import androidx.annotation.Nullable;

public class SurveyDropdownFragment extends SurveyQuestionFragment {

    public static final String TAG = SurveyDropdownFragment.class.getSimpleName();

    public Spinner dropdown;
    /**
     * Spinner position to select after building. Position 0 is the placeholder, so a stored answer
     * found at loop index i maps to i + 1.
     */
    public int selectedIndex = 0;


    public SurveyDropdownFragment(SurveyParams survey) {
        super(survey, LayoutStyle.VERTICAL);
    }

    public final void addDropdownView() {
        final View v = getActivity().getLayoutInflater().inflate(R.layout.survey_dropdown, null);
        dropdown = v.findViewById(R.id.spinner);
        // A generated id gives the arrows a focus target, which restoreSelection passes to them.
        dropdown.setId(View.generateViewId());
        // Rows are DropdownItem objects, and the adapter shows each one through its toString,
        // which is its text.
        final ArrayAdapter<DropdownItem> choiceAdapter = new ArrayAdapter(getContext(), R.layout.survey_dropdown_item_selected);

        //addInitialItem
        choiceAdapter.add(new DropdownItem(null, getResources().getString(R.string.survey_dropdown_initial_item)));

        //addRemainingItems
        for(int i = 0; i < getSurvey().getAnswersPrimary().size(); i++) {
            String displayText = getSurvey().getAnswersPrimary().get(i);
            // Built from the loop index; when a display order exists, choiceId is replaced below.
            IndexedChoice choice = new IndexedChoice(i,i);

            //We get the display text based on display order:
            //E.g. question choices in order: 1,2,3,4.   New display order of choices: 3,1,2,4
            //Display choices: 3,1,2,4
            if(hasDisplayOrder()){
                // Example: with display order [2,0,1], row i = 0 shows answer 2 and carries
                // choiceId 2, so the saved result refers to the answer's own index rather than its
                // position on screen.
                displayText = getSurvey().getAnswersPrimary().get(getSurvey().getDisplayOrder().get(i));
                choice.choiceId = getSurvey().getDisplayOrder().get(i);
            }

            // The first stored id is compared with choiceId, so a restored answer is found even
            // when the display order moved it. Example: stored id 2 matched at i = 0 gives
            // selectedIndex 1, because the placeholder takes position 0.
            if(selectedIds != null && selectedIds.size() > 0 && selectedIds.get(0) != null && selectedIds.get(0).equals(choice.choiceId)) {
                selectedIndex = i + 1;
            }
            choiceAdapter.add(new DropdownItem(choice, displayText));
        }

        // The closed spinner uses the selected-item layout and the open list uses
        // survey_dropdown_item.
        choiceAdapter.setDropDownViewResource(R.layout.survey_dropdown_item);
        dropdown.setAdapter(choiceAdapter);

        dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected row's view may be null, so the recolouring is guarded.
                if(view != null) {
                    // Set text color black
                    TextView itemTextView = (TextView) view;
                    itemTextView.setTextColor(Color.BLACK);
                }

                DropdownItem item = (DropdownItem) dropdown.getSelectedItem();
                // Results are saved only while this fragment is focused, so a selection made while
                // unfocused, such as the preselection, stores nothing. The placeholder has a null
                // choice and takes the else branch.
                if(isFocused() && item != null && item.choice != null) {
                    currentResult = buildChoiceResult(item.getChoice());
                    saveResult(getPosition(), currentResult);
                    enableRightArrow();
                    focusRightArrow();
                } else if(isFocused()) {
                    // The placeholder was chosen, so an empty result replaces any earlier answer
                    // and moving on is blocked.
                    createEmptyResult();
                    saveResult(getPosition(), currentResult);
                    disableRightArrow();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        dropdown.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View spinner, boolean hasFocus) {
                // android.R.id.text1 is the text view of the shown item; it may be absent, hence
                // the null check.
                TextView itemTextView = spinner.findViewById(android.R.id.text1);

                if(itemTextView != null) {
                    if (hasFocus) {
                        // Set text color black
                        itemTextView.setTextColor(Color.BLACK);
                    } else {
                        // Set text color white
                        itemTextView.setTextColor(Color.WHITE);
                    }
                }
            }
        });
        // Applies the preselection computed in the loop, or the placeholder when nothing matched.
        dropdown.setSelection(selectedIndex);

        // This makes the spinner the view that restoreSelection focuses.
        setDefaultFocusView(dropdown);
        getAnswerContainer().addView(v);
    }

    public final void restoreSelection() {
        // The arrow follows the saved result for this position rather than the spinner, so a
        // restored answer lets the user move on at once.
        if(getSingleResult(getPosition()) == null) {
            disableRightArrow();
        } else {
            enableRightArrow();
        }

        // dropdown stays null until addDropdownView has run.
        if(dropdown != null){
            setLeftArrowNextFocusRight(dropdown.getId());
            setRightArrowNextFocusLeft(dropdown.getId());
        }

        if(getDefaultFocusView() != null) {
            getDefaultFocusView().requestFocus();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        addDropdownView();

        // Only a focused fragment restores its state at creation; the others do it later through
        // requestInitialFocus.
        if(isFocused()) {
            restoreSelection();
        }
    }

    @Override
    public void markUnfocused() {
        super.markUnfocused();
    }

    @Override
    public void requestInitialFocus() {
        super.requestInitialFocus();
        // Arrow state and focus links are refreshed each time this question gets initial focus.
        restoreSelection();
    }

    /**
     * A spinner row that pairs a choice with its label; the placeholder row has a null choice.
     */
    public class DropdownItem {
        public IndexedChoice choice;
        public String text;

        public DropdownItem(IndexedChoice choice, String text) {
            this.choice = choice;
            this.text = text;
        }

        public IndexedChoice getChoice() { return this.choice; }
        public String getText() { return this.text; }

        public void setChoice(IndexedChoice choice) { this.choice = choice; }
        public void setText(String text) { this.text = text; }

        @Override
        public String toString() {
            // ArrayAdapter shows this string as the row text.
            return getText();
        }
    }
}
