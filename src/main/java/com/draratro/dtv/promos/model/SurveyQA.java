/*
 * Holds one survey question as plain mutable state: its text, display condition, question type,
 * answer lists, and the order and default highlights used with them. Each setter stores the given
 * value as is, and each getter returns the stored reference. A list passed in or read out is
 * therefore shared with the caller, and later edits to it show through.
 */
package com.draratro.dtv.promos.model;

import java.util.List;

public class SurveyQA {
    private String title;
    private String description;
    private String condition;
    /**
     * A primitive boolean, so a question that never had it set reports false.
     */
    private boolean hasNone;
    private String noneText;
    /**
     * Kept as text rather than a flag; nothing in this class interprets its value.
     */
    private String randomize;
    private SurveyType qType;
    private String qID;
    /**
     * Stored as boxed Integers in a List, so null elements are possible and positions are not
     * checked against the answer lists here.
     */
    private List<Integer> displayOrder;
    private List<String> answersPrimary;
    private List<String> answersSecondary;
    /**
     * Plain ints, so an instance that never had them set reports 0 rather than null; no range
     * check ties them to the answer list sizes.
     */
    private int defaultPrimaryHighlight;
    private int defaultSecondaryHighlight;

    /**
     * Constant names are lower case with underscores, so SurveyType.valueOf only accepts text
     * spelled exactly that way, for example "single_choice_vertical".
     */
    public enum SurveyType{
        bool,
        email,
        info,
        multiple_choice,
        single_choice_horizontal,
        single_choice_vertical,
        star,
        text,
        help,
        submit,
        dropdown,
        matrix_checkbox,
        matrix_radio,
        matrix_ranking,
        rank,
        privacy_policy;
    }

    public List<String> getAnswersPrimary() {
        return answersPrimary;
    }

    public List<String> getAnswersSecondary() {
        return answersSecondary;
    }

    public String getCondition() {
        return condition;
    }

    public int getDefaultPrimaryHighlight() {
        return defaultPrimaryHighlight;
    }

    public int getDefaultSecondaryHighlight() {
        return defaultSecondaryHighlight;
    }

    public String getDescription() {
        return description;
    }

    public List<Integer> getDisplayOrder() {
        return displayOrder;
    }

    public String getNoneText() {
        return noneText;
    }

    public String getRandomize() {
        return randomize;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Accessor names keep the lower-case q of the field (getqID, setqID, getqType); renaming them
     * changes the bean property names that reflective tools derive from them.
     */
    public String getqID() {
        return qID;
    }

    public SurveyType getqType() {
        return qType;
    }

    public boolean isHasNone() {
        return hasNone;
    }

    public void setAnswersPrimary(List<String> answersPrimary) {
        this.answersPrimary = answersPrimary;
    }

    public void setAnswersSecondary(List<String> answersSecondary) {
        this.answersSecondary = answersSecondary;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setDefaultPrimaryHighlight(int defaultPrimaryHighlight) {
        this.defaultPrimaryHighlight = defaultPrimaryHighlight;
    }

    public void setDefaultSecondaryHighlight(int defaultSecondaryHighlight) {
        this.defaultSecondaryHighlight = defaultSecondaryHighlight;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayOrder(List<Integer> displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setHasNone(boolean hasNone) {
        this.hasNone = hasNone;
    }

    public void setNoneText(String noneText) {
        this.noneText = noneText;
    }

    public void setRandomize(String randomize) {
        this.randomize = randomize;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setqID(String qID) {
        this.qID = qID;
    }

    public void setqType(SurveyType qType) {
        this.qType = qType;
    }
}
