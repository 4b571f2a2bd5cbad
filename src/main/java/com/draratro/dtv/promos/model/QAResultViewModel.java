package com.draratro.dtv.promos.model;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.x_2;

import java.util.HashMap;

/**
 * Holds survey answers per section id. Every method except removeSurvey first creates the outer
 * map and an empty SectionQAResult for the section when missing.
 */
public class QAResultViewModel extends ViewModel {
    private final x_2<HashMap<String,SectionQAResult>> hashOfData = new x_2<HashMap<String,SectionQAResult>>();

    public SurveyResponses getData(String sectionId, int sectionIndex){
        if(hashOfData.f() == null){
            hashOfData.q(new HashMap<String,SectionQAResult>());
        }

        // Because of this, getters have a side effect: reading an unknown section leaves an empty
        // entry for it.
        if(hashOfData.f().get(sectionId) == null){
            hashOfData.f().put(sectionId,new SectionQAResult());
        }

        return hashOfData.f().get(sectionId).getData(sectionIndex);
    }

    public SurveyResponses getFullData(String sectionId){
        if(hashOfData.f() == null){
            hashOfData.q(new HashMap<String,SectionQAResult>());
        }

        if(hashOfData.f().get(sectionId) == null){
            hashOfData.f().put(sectionId,new SectionQAResult());
        }

        return hashOfData.f().get(sectionId).getFullData();
    }

    public QuestionAnswerResult getQuestionData(String sectionId, String questionId){
        if(hashOfData.f() == null){
            hashOfData.q(new HashMap<String,SectionQAResult>());
        }

        if(hashOfData.f().get(sectionId) == null){
            hashOfData.f().put(sectionId,new SectionQAResult());
        }

        return hashOfData.f().get(sectionId).getQuestionData(questionId);
    }

    public void putData(String sectionId, int sectionIndex, SurveyResponses data){
        if(hashOfData.f() == null){
            hashOfData.q(new HashMap<String,SectionQAResult>());
        }

        if(hashOfData.f().get(sectionId) == null){
            hashOfData.f().put(sectionId,new SectionQAResult());
        }

        hashOfData.f().get(sectionId).putData(sectionIndex,data);
    }

    public void removeQuestionData(String sectionId, int sectionIndex){
        if(hashOfData.f() == null){
            hashOfData.q(new HashMap<String,SectionQAResult>());
        }

        if(hashOfData.f().get(sectionId) == null){
            hashOfData.f().put(sectionId,new SectionQAResult());
        }
        // An absent section is created empty before the removal runs.
        hashOfData.f().get(sectionId).removeData(sectionIndex);
    }

    public void removeSurvey(String sectionId){
        if(hashOfData.f() == null){
            hashOfData.q(new HashMap<String,SectionQAResult>());
        }

        // Drops the whole section; an unknown id changes nothing and creates no entry.
        hashOfData.f().remove(sectionId);

    }
}
