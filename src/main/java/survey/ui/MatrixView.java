/*
 * Builds a scrollable answer grid for a matrix survey question: one compound button per row and
 * column cell, a fixed label row across the top, a fixed label column down the left, and an
 * invisible corner cell above the side labels. The constructor reads the labels and question type,
 * then builds in a set order: scroll containers, corner, column headers, corner/header height
 * match, column width capture, body rows, and finally side-label/body row height match. Two pairs
 * of custom scroll views copy each other's offsets so the headers follow the body. Checks and
 * focus changes go to an optional listener, and radio and ranking cells share one listener that
 * keeps at most one checked button per row in selectedButtons.
 */
package survey.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Html;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.core.BulletTextFormatter;
import app.core.DensityUtils;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.QuestionAnswerResult;
import com.draratro.dtv.promos.model.SurveyQA;

import java.util.List;

public class MatrixView extends RelativeLayout {
    public static final String TAG = MatrixView.class.getSimpleName();

    public TableLayout cornerTable;
    public TableLayout headerTable;
    public TableLayout sideHeaderTable;
    public TableLayout bodyTable;
    public HorizontalScrollView headerScroll;
    public ScrollView sideHeaderScroll;
    public HorizontalScrollView bodyHorizontalScroll;
    public ScrollView bodyScroll;
    /**
     * Set as the tag of headerScroll; HorizontalSyncScrollView compares its own tag with this
     * value to decide which view it drives.
     */
    public final String topSyncTag = "TOP_HEADER_HORIZONTAL_SYNC";
    public final String sideSyncTag="SIDE_HEADER_VERTICAL_SYNC";
    public List<String> columnHeaders;
    public List<String> rowHeaders;
    public MatrixType matrixType;
    public Context context;
    /**
     * Row and column of the cell whose button becomes firstFocusView in buildBody; the constructor
     * replaces these zero defaults with the survey's values.
     */
    public int highlightedRow=0;
    public int highlightedColumn=0;
    public View firstFocusView;
    public MatrixListener matrixListener;
    /**
     * Keyed by row index, holds the radio button currently checked in that row; only radio and
     * ranking cells update it.
     */
    public SparseArray<CompoundButton> selectedButtons;
    /**
     * Saved results keyed by row index, read by isAnswerSelected; may be null.
     */
    public SparseArray<QuestionAnswerResult> answerResults;
    public List<QuestionAnswerResult> savedAnswers;
    /**
     * Index 0 holds the side-label column width taken from the corner cell, and index i+1 holds
     * the width of column header i, so the array has columnHeaders.size()+1 slots.
     */
    public int[] columnWidths;
    // Keeps one selection per row; ranking also clears the same column in the other rows
    public CompoundButton.OnCheckedChangeListener checkedListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            CompoundButton oldSelection;
            // The cast holds because this listener is attached only to radio and ranking buttons,
            // and buildBody tags every cell with a CellTag.
            CellTag tag = (CellTag) ((RadioButton) compoundButton).getTag();
            oldSelection=selectedButtons.get(tag.row);
            if(b){
                // Re-checking the button already recorded for the row returns early, so the matrix
                // listener is not notified again and ranking clearing does not repeat.
                if(oldSelection==compoundButton) return;
                // Unchecking the old button re-enters this listener with b false; at that moment
                // the map still holds the old button, so its row entry is removed and the listener
                // hears of the uncheck before the put below records the new button.
                if (oldSelection != null) oldSelection.setChecked(false);
                selectedButtons.put(tag.row, compoundButton);
                // Column clearing runs only for ranking and only once a listener is set; each
                // button it unchecks re-enters this method with b false.
                if(matrixListener!=null && matrixType==MatrixType.ranking) clearOtherRowsInColumn(compoundButton);
            }else{
                // An uncheck removes the row entry only when it is the recorded button, so
                // unchecking some other button leaves the row's selection in place.
                if(oldSelection==compoundButton) selectedButtons.remove(tag.row);
            }
            // Reports every change, including unchecks caused by the steps above, so the listener
            // sees both the old cell going false and the new cell going true.
            if(matrixListener!=null) matrixListener.onCellChecked(tag.row,tag.column,b);

        }
    };

    /**
     * checkbox lets any number of cells per row be checked; radio allows one per row; ranking
     * allows one per row and, once a listener is set, one per column.
     */
    public enum MatrixType{checkbox,radio,ranking}
    /**
     * Rows come from the primary answers and columns from the secondary answers. The build calls
     * must stay in this order: widths are measured from the header row, buildBody sizes every cell
     * from those widths, and alignAllRows needs both side-label and body rows to exist.
     */
    public MatrixView(Context context, SurveyQA survey, SparseArray<QuestionAnswerResult> answerResults) {
        super(context);
        this.context=context;
        columnHeaders=survey.getAnswersSecondary();
        rowHeaders=survey.getAnswersPrimary();

        // Any question type other than matrix_ranking or matrix_radio falls back to checkboxes.
        matrixType=MatrixType.checkbox;
        switch(survey.getqType()){
            case matrix_ranking:
                matrixType=MatrixType.ranking;
                break;
            case matrix_radio:
                matrixType=MatrixType.radio;
                break;
            default:
                break;
        }
        highlightedRow=survey.getDefaultPrimaryHighlight();
        highlightedColumn=survey.getDefaultSecondaryHighlight();
        selectedButtons=new SparseArray<>();
        this.answerResults=answerResults;
        columnWidths=new int[columnHeaders.size()+1];
        initLayout();
        //----------Start table building
        addCornerCell();
        addColumnHeaders();
        // Corner and header first rows get matching heights before their widths are read, so the
        // width capture sees the final label layout.
        alignFirstRow(cornerTable,headerTable);
        // Must run before buildBody, which gives each side label and body cell the width of its
        // header so the columns line up.
        getFirstRowsWidth();
        buildBody();
        alignAllRows();
    }
    /**
     * Fills columnWidths from the unconstrained widths of the first corner row and the first
     * header row: index 0 from the corner cell, indexes 1..n from header cells 0..n-1. With one
     * corner cell and three headers the loop runs four times, filling slots 0 to 3. The array has
     * room only if the corner row holds a single cell.
     */
    private void getFirstRowsWidth() {
        TableRow firstCorner=(TableRow) cornerTable.getChildAt(0);
        TableRow firstHeader=(TableRow) headerTable.getChildAt(0);
        int cornerColumns=firstCorner.getChildCount();
        int headerColumns=firstHeader.getChildCount();
        for(int colIndex=0;colIndex<cornerColumns+headerColumns;colIndex++){
            if(colIndex==0){
                columnWidths[colIndex]=measureWidth(firstCorner.getChildAt(colIndex));
            }else {
                columnWidths[colIndex] = measureWidth(firstHeader.getChildAt(colIndex - 1));
            }
        }
    }
    /**
     * Measures with no size limit, so the result is the view's natural width within its own min
     * and max widths.
     */
    public final int measureWidth(View v){
        v.measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
        return v.getMeasuredWidth();
    }
    /**
     * Stays null when the default highlighted row or column falls outside the grid, because
     * buildBody only sets it on an exact match.
     */
    public View getFirstFocus(){
        return firstFocusView;
    }
    /**
     * Uses the longest row label as the corner text so the invisible cell is about as wide as the
     * side labels need, clamped to 100–300 dp. INVISIBLE keeps the space it takes while hiding the
     * text.
     */
    public final void addCornerCell() {
        TableRow corner_row = new TableRow(context);
        String cornerContent = findLongestLabel(rowHeaders);
        TextView cornerCell = createLabel(cornerContent);
        cornerCell.setMinWidth((int) DensityUtils.dpToPx(100, getContext()));
        cornerCell.setMinimumWidth((int) DensityUtils.dpToPx(100, getContext()));
        cornerCell.setMaxWidth((int) DensityUtils.dpToPx(300, getContext()));
        // Hidden rather than removed, so it still sets the corner's size in the layout.
        cornerCell.setVisibility(INVISIBLE);
        cornerCell.setPadding(0,0,(int) DensityUtils.dpToPx(10, getContext()),0);
        corner_row.addView(cornerCell);
        cornerTable.addView(corner_row);
    }
    /**
     * Adds a single header row with one centered label per column, each 32–150 dp wide with 20 dp
     * horizontal padding; all cells share one LayoutParams instance.
     */
    public final void addColumnHeaders() {
        TableRow header_row = new TableRow(context);
        int headerCount = columnHeaders.size();
        TableRow.LayoutParams headerParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < headerCount; i++) {
            TextView header_cell = createLabel(columnHeaders.get(i));
            header_cell.setGravity(Gravity.CENTER_HORIZONTAL);
            header_cell.setMinWidth((int) DensityUtils.dpToPx(32, getContext()));
            header_cell.setMinimumWidth((int) DensityUtils.dpToPx(32, getContext()));
            header_cell.setMaxWidth((int) DensityUtils.dpToPx(150, getContext()));
            header_cell.setPadding((int)  DensityUtils.dpToPx(20, getContext()),(int) DensityUtils.dpToPx(2.5f, getContext()),(int)  DensityUtils.dpToPx(20, getContext()),(int)  DensityUtils.dpToPx(2.5f, getContext()));
            header_cell.setLayoutParams(headerParams);
            header_row.addView(header_cell);
        }
        headerTable.addView(header_row);
    }
    /**
     * Returns a CheckBox for checkbox matrices and a RadioButton for radio and ranking, centered
     * in its container. Gaining focus reports the view id, whitens the background and swaps the
     * tint; losing focus reverses this, and both highlight or clear the row.
     */
    public final CompoundButton createAnswerButton() {
        CompoundButton button=null;
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which turns the centering rule on.
        params.addRule(CENTER_IN_PARENT,-1);
        switch(matrixType){
            case checkbox:
                CheckBox questionBox=new CheckBox(getContext());
                button=questionBox;
                questionBox.setId(View.generateViewId());
                questionBox.setLayoutParams(params);
                questionBox.setButtonTintList(ColorStateList.valueOf(context.getColor(R.color.checkbox_tint_not_selected)));
                questionBox.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b){
                            if(matrixListener!=null)matrixListener.onCellFocused(questionBox.getId());
                            questionBox.setBackgroundColor(Color.WHITE);
                            questionBox.setButtonTintList(ColorStateList.valueOf(context.getColor(R.color.checkbox_tint_selected)));
                        }else {
                            questionBox.setBackgroundColor(Color.TRANSPARENT);
                            questionBox.setButtonTintList(ColorStateList.valueOf(context.getColor(R.color.checkbox_tint_not_selected)));
                        }
                        highlightRowAndColumn(questionBox, b);
                    }
                });
                questionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Checkbox changes skip any per-row bookkeeping, so several cells in one
                        // row can be checked.
                        CellTag tag = (CellTag) questionBox.getTag();
                        if(matrixListener!=null)matrixListener.onCellChecked(tag.row,tag.column,b);
                    }
                });
                break;

            case radio:
            case ranking:
                RadioButton radioButton=new RadioButton(getContext());
                button=radioButton;
                radioButton.setId(View.generateViewId());
                radioButton.setLayoutParams(params);
                radioButton.setButtonTintList(ColorStateList.valueOf(context.getColor(R.color.checkbox_tint_not_selected)));
                radioButton.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b){
                            if(matrixListener!=null)matrixListener.onCellFocused(radioButton.getId());
                            radioButton.setBackgroundColor(getResources().getColor(R.color.white, null));
                            radioButton.setButtonTintList(ColorStateList.valueOf(context.getColor(R.color.checkbox_tint_selected)));
                        }else {
                            radioButton.setBackgroundColor(Color.TRANSPARENT);
                            radioButton.setButtonTintList(ColorStateList.valueOf(context.getColor(R.color.checkbox_tint_not_selected)));
                        }
                        highlightRowAndColumn(radioButton, b);
                    }
                });
                // The listener is detached while the button is forced unchecked so that initial
                // call cannot reach checkedListener; it is attached again right after.
                radioButton.setOnCheckedChangeListener(null);
                radioButton.setChecked(false);
                radioButton.setOnCheckedChangeListener(checkedListener);
        }
        return button;
    }
    /**
     * Parses the text as HTML in legacy mode, rewrites bullets through BulletTextFormatter, and
     * pads 2.5 dp on each side.
     */
    public final TextView createLabel(String content){
        TextView cornerLabel = new TextView(context);

        cornerLabel.setText(BulletTextFormatter.replaceBulletsWithText(Html.fromHtml(content,0)));
        cornerLabel.setPadding((int) DensityUtils.dpToPx(2.5f, getContext()),(int) DensityUtils.dpToPx(2.5f, getContext()),(int) DensityUtils.dpToPx(2.5f, getContext()),(int) DensityUtils.dpToPx(2.5f, getContext()));
        return cornerLabel;
    }
    /**
     * For each row, adds a side label sized to columnWidths[0] and a body row with one container
     * per header cell, cell i sized to columnWidths[i+1].
     */
    public final void buildBody() {
        for (int rowIndex = 0; rowIndex < rowHeaders.size(); rowIndex++) {

            TableRow.LayoutParams params=new TableRow.LayoutParams(columnWidths[0],TableRow.LayoutParams.MATCH_PARENT);
            TableRow row=new TableRow(context);
            TextView label=createLabel(rowHeaders.get(rowIndex));
            row.addView(label,params);
            sideHeaderTable.addView(row);


            TableRow bodyRow = new TableRow(context);
            int cellCount = ((TableRow) headerTable.getChildAt(0)).getChildCount();
            for (int i = 0; i < cellCount; i++) {
                params=new TableRow.LayoutParams(columnWidths[(i+1)],TableRow.LayoutParams.MATCH_PARENT);
                RelativeLayout container=new RelativeLayout(getContext());
                container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
                CompoundButton answerButton = createAnswerButton();
                // Listeners, row highlighting and ranking clearing all find the cell's position
                // through this tag.
                answerButton.setTag(new CellTag(rowIndex, i));
                // Row and column labels are joined with no separator.
                answerButton.setContentDescription(rowHeaders.get(rowIndex)+columnHeaders.get(i));
                // Radio and ranking buttons already have checkedListener here, so a saved answer
                // is recorded in selectedButtons. During construction matrixListener is still
                // null, so no notification or column clearing happens.
                if(isAnswerSelected(rowIndex,i))answerButton.setChecked(true);
                if (highlightedRow == rowIndex && highlightedColumn == i) {
                    firstFocusView=answerButton;
                }
                container.addView(answerButton);
                bodyRow.addView(container,params);
            }
            bodyTable.addView(bodyRow);
        }
    }
    /**
     * Compares raw string lengths, HTML markup included; on a tie the earlier label wins, and an
     * empty list yields "".
     */
    public final String findLongestLabel(List<String> labels){
        String longestLabel="";
        for(String s : labels){
            if(s.length()>longestLabel.length()) longestLabel=s;
        }
        return longestLabel;
    }
    /**
     * Colors the body row holding the button and the side-label row at the same index, or clears
     * both to transparent.
     */
    public final void highlightRowAndColumn(CompoundButton button,final boolean highlight){
        int bgColor=context.getColor(R.color.matrix_highlight_background);
        int clearColor=Color.TRANSPARENT;
        CellTag tag=(CellTag) button.getTag();
        // Two getParent calls are needed because each button sits in a RelativeLayout container
        // inside the TableRow.
        TableRow highlightedRow= (TableRow) button.getParent().getParent();
        TableRow sideheader=(TableRow) sideHeaderTable.getChildAt(tag.row);
        if(highlight){
            highlightedRow.setBackgroundColor(bgColor);
            sideheader.setBackgroundColor(bgColor);

        }else{
            highlightedRow.setBackgroundColor(clearColor);
            sideheader.setBackgroundColor(clearColor);
        }
    }
    /**
     * Places the corner table at top left, the header scroll to its right, the side-label scroll
     * below it, and the body scroll right of the side labels and below the header. The body nests
     * a horizontal scroll inside a vertical one, so both axes scroll.
     */
    public final void initLayout(){
        cornerTable=new TableLayout(context);
        cornerTable.setId(View.generateViewId());
        addView(cornerTable);


        headerTable=new TableLayout(context);
        sideHeaderTable=new TableLayout(context);
        bodyTable=new TableLayout(context);


        headerScroll=new HorizontalSyncScrollView(context);
        headerScroll.setId(View.generateViewId());
        headerScroll.setFocusable(false);

        headerScroll.addView(headerTable);
        headerScroll.setHorizontalScrollBarEnabled(false);
        // The tag makes this view drive bodyHorizontalScroll when it scrolls.
        headerScroll.setTag(topSyncTag);


        // Left without a tag, so its scrolling drives headerScroll.
        bodyHorizontalScroll=new HorizontalSyncScrollView(context);

        sideHeaderScroll=new VerticalSyncScrollView(context);
        sideHeaderScroll.setId(View.generateViewId());
        sideHeaderScroll.setTag(sideSyncTag);
        sideHeaderScroll.setFocusable(false);

        sideHeaderScroll.addView(sideHeaderTable);
        sideHeaderScroll.setVerticalScrollBarEnabled(false);

        // Also left without a tag, so its scrolling drives sideHeaderScroll.
        bodyScroll=new VerticalSyncScrollView(context);
        bodyScroll.setId(View.generateViewId());

        bodyScroll.addView(bodyHorizontalScroll);
        bodyHorizontalScroll.addView(bodyTable);

        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RIGHT_OF,cornerTable.getId());
        addView(headerScroll,params);

        params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW,cornerTable.getId());
        addView(sideHeaderScroll,params);

        params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RIGHT_OF,sideHeaderScroll.getId());
        params.addRule(BELOW,headerScroll.getId() );
        addView(bodyScroll,params);

    }

    /**
     * Measures each child's height and returns true only when index is the first child with the
     * greatest height. If all heights are 0, widestIndex stays -1 and every index gives false.
     */
    public final boolean isWidestCell(TableRow row,int index){
        int cells=row.getChildCount();
        int greatestHeight=0;
        int widestIndex=-1;
        for(int i=0;i<cells;i++){
            View child=row.getChildAt(i);
            int childHeight=measureHeight(child);
            if(greatestHeight<childHeight){
                greatestHeight=childHeight;
                widestIndex=i;
            }
        }
        return widestIndex==index;
    }
    public void setMatrixListener(MatrixListener matrixListener){
        this.matrixListener=matrixListener;
    }
    /**
     * A single-cell row gets that cell's height set to the target minus its vertical margins.
     * Otherwise only the first cell that isWidestCell rejects gets the new height, then the loop
     * stops: with heights 40, 60, 50 and a target of 80, cell 0 is set to 80 minus its margins.
     */
    public final void equalizeRowHeight(TableRow row,int height){
        int cells=row.getChildCount();
        TableRow.LayoutParams params;
        if(row.getChildCount()==1){
                View cell=row.getChildAt(0);
                params=(TableRow.LayoutParams) cell.getLayoutParams();
                params.height=height-(params.bottomMargin+params.topMargin);
        }else{
            for(int i=0;i<cells;i++){
                params=(TableRow.LayoutParams) row.getChildAt(i).getLayoutParams();
                if(!isWidestCell(row,i)) {
                    params.height = height -  (params.bottomMargin+params.topMargin) ;
                    break;
                }
            }
        }
    }
    /**
     * Unchecks the button in the same column of every other row; each uncheck re-enters
     * checkedListener, which removes that row's entry if it was recorded.
     */
    public final void clearOtherRowsInColumn(CompoundButton button){
        CellTag checkedTag=(CellTag) button.getTag();
        for(int  i=0;i<rowHeaders.size();i++){
            if(i!=checkedTag.row){
                TableRow row=(TableRow) bodyTable.getChildAt(i);
                RelativeLayout container=(RelativeLayout) row.getChildAt(checkedTag.column);
                RadioButton radio=(RadioButton) container.getChildAt(0);
                radio.setChecked(false);
            }
        }
    }
    public final int measureHeight(View v){
        v.measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
        return v.getMeasuredHeight();
    }

    /**
     * Matches side-label row i with body row i in height.
     */
    public final void alignAllRows(){
        int rowCount=sideHeaderTable.getChildCount();
        for(int i=0;i<rowCount;i++){
            alignRowPair(sideHeaderTable,bodyTable,i,i);
        }
    }
    public final void alignFirstRow(TableLayout tl1,TableLayout tl2){
        alignRowPair(tl1,tl2,0,0);
    }

    // Gives the lower of the two rows the height of the taller one
    public final void alignRowPair(TableLayout tl1,TableLayout tl2,int rowIndex1,int rowIndex2){
        TableRow row1=(TableRow)tl1.getChildAt(rowIndex1);
        TableRow row2=(TableRow)tl2.getChildAt(rowIndex2);
        int heightRow1=measureHeight(row1);
        int heightRow2=measureHeight(row2);
        int maxHeight=heightRow1;
        // On equal heights row2 stays the row that is adjusted.
        TableRow racipient=row2;
        if(heightRow1<heightRow2){
            maxHeight=heightRow2;
            racipient=row1;
        }
        equalizeRowHeight(racipient,maxHeight);
    }
    // Mirrors vertical scrolling between the side header and the body
    public class VerticalSyncScrollView extends ScrollView{
        public VerticalSyncScrollView(Context context) {
            super(context);
        }

        /**
         * The side-label view, known by its tag, drives bodyScroll, and any other instance drives
         * sideHeaderScroll, copying only the y offset. Echo scrolls end because scrollTo to the
         * current position does not call onScrollChanged again.
         */
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            ScrollView receipient;
            final String tag=(String) this.getTag();
            if((tag!=null)&&(tag.equalsIgnoreCase(MatrixView.this.sideSyncTag))) {
                receipient= bodyScroll;
            }else{
                receipient = sideHeaderScroll;
            }
            receipient.scrollTo(0, t);
        }
    }
    // Mirrors horizontal scrolling between the top header and the body
    public class HorizontalSyncScrollView extends HorizontalScrollView{
        public HorizontalSyncScrollView(Context context) {
            super(context);
        }

        /**
         * The top header, known by its tag, drives bodyHorizontalScroll, and any other instance
         * drives headerScroll, copying only the x offset.
         */
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            HorizontalScrollView receipient;
            final String tag=(String) this.getTag();
            if((tag!=null)&&(tag.equalsIgnoreCase(MatrixView.this.topSyncTag))) {
               receipient= bodyHorizontalScroll;
            }else{
                receipient = headerScroll;
            }
            receipient.scrollTo(l, 0);
       }
    }
    /**
     * Row and column are the CellTag indexes; onCellFocused receives the generated view id of the
     * focused button.
     */
    public interface MatrixListener{
        public void onCellChecked(int row, int column, boolean isChecked);
        public void onCellFocused(int id);
    }

    /**
     * True when the saved result for the row has a choice whose choiceDisplayIndex equals the
     * column position. A null map or a row with no result gives false.
     */
    public final boolean isAnswerSelected(int row,int column) {
        boolean rv=false;
        if(answerResults!=null){
           QuestionAnswerResult result=answerResults.get(row);
           if(result!=null){
               for(int i=0;i< result.choices.size();i++) {
                   if (result.choices.get(i).choiceDisplayIndex == column) {
                       rv = true;
                       break;
                   }
               }
           }
        }
        return rv;
    }

    /**
     * Row and column position of a body cell, stored as a button's tag.
     */
    public class CellTag{
        public int row;
        public int column;
        public CellTag(int row,int column){
            this.row=row;
            this.column=column;
        }
    }
}
