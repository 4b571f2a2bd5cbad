/*
 * Plain holder for one answered question: its ids, nullable display indexes, a text value and the
 * chosen options, each choice with its own id and index.
 */
package com.draratro.dtv.promos.model;

import java.util.List;

public class QuestionAnswerResult {
    public String questionId;
    public Integer sectionDisplayIndex;
    public Integer questionDisplayIndex;
    public List<Choice> choices;
    public String text;
    public String sectionId;


    public static class Choice {
        public String choiceId;
        public int choiceDisplayIndex;
    }

}
