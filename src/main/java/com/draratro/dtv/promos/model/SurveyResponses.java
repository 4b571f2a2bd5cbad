/*
 * Wraps a list of question-answer results; the one-result constructor calls this() first, so the
 * list exists before the add.
 */
package com.draratro.dtv.promos.model;

import java.util.ArrayList;
import java.util.List;

public class SurveyResponses {

    public List<QuestionAnswerResult> surveyResponse;

    public SurveyResponses(){
        surveyResponse = new ArrayList<>();
    }

    public SurveyResponses(QuestionAnswerResult aResult){
        this();
        surveyResponse.add(aResult);
    }

}
