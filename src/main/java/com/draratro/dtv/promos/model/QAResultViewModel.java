/*
 * Keeps survey answers per section id in a map held by a MutableLiveData, and hands per-index and
 * per-question storage to SectionQAResult. Every method first creates the map when it is missing.
 * All but removeSurvey also create the section entry, so read calls add an empty section as a side
 * effect.
 */
package com.draratro.dtv.promos.model;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;

public class QAResultViewModel extends ViewModel {
    /**
     * setValue is called only to create the map; later puts and removals change the map in place
     * without notifying observers. LiveData's setValue must run on the main thread, so the methods
     * that may create the map must too.
     */
    private final MutableLiveData<HashMap<String,SectionQAResult>> hashOfData = new MutableLiveData<HashMap<String,SectionQAResult>>();

    public SurveyResponses getData(String sectionId, int sectionIndex){
        if(hashOfData.getValue() == null){
            hashOfData.setValue(new HashMap<String,SectionQAResult>());
        }

        if(hashOfData.getValue().get(sectionId) == null){
            hashOfData.getValue().put(sectionId,new SectionQAResult());
        }

        return hashOfData.getValue().get(sectionId).getData(sectionIndex);
    }

    public SurveyResponses getFullData(String sectionId){
        if(hashOfData.getValue() == null){
            hashOfData.setValue(new HashMap<String,SectionQAResult>());
        }

        if(hashOfData.getValue().get(sectionId) == null){
            hashOfData.getValue().put(sectionId,new SectionQAResult());
        }

        return hashOfData.getValue().get(sectionId).getFullData();
    }

    public QuestionAnswerResult getQuestionData(String sectionId, String questionId){
        if(hashOfData.getValue() == null){
            hashOfData.setValue(new HashMap<String,SectionQAResult>());
        }

        if(hashOfData.getValue().get(sectionId) == null){
            hashOfData.getValue().put(sectionId,new SectionQAResult());
        }

        return hashOfData.getValue().get(sectionId).getQuestionData(questionId);
    }

    public void putData(String sectionId, int sectionIndex, SurveyResponses data){
        if(hashOfData.getValue() == null){
            hashOfData.setValue(new HashMap<String,SectionQAResult>());
        }

        if(hashOfData.getValue().get(sectionId) == null){
            hashOfData.getValue().put(sectionId,new SectionQAResult());
        }

        hashOfData.getValue().get(sectionId).putData(sectionIndex,data);
    }

    public void removeQuestionData(String sectionId, int sectionIndex){
        if(hashOfData.getValue() == null){
            hashOfData.setValue(new HashMap<String,SectionQAResult>());
        }

        if(hashOfData.getValue().get(sectionId) == null){
            hashOfData.getValue().put(sectionId,new SectionQAResult());
        }
        // Takes a section index and removes that index's data from the section, leaving the
        // section entry in place.
        hashOfData.getValue().get(sectionId).removeData(sectionIndex);
    }

    public void removeSurvey(String sectionId){
        if(hashOfData.getValue() == null){
            hashOfData.setValue(new HashMap<String,SectionQAResult>());
        }

        // Drops the whole section; an unknown id leaves the map unchanged, and no empty section is
        // created first.
        hashOfData.getValue().remove(sectionId);

    }
}
