/*
 * Collects survey answers keyed by an int position, for example one entry per page. It can return
 * one position's responses, all responses merged into a new SurveyResponses, or the first answer
 * whose question id matches. Every method treats a null map as empty, and the writing methods
 * recreate it before use.
 */
package com.draratro.dtv.promos.model;

import android.util.SparseArray;

/**
 * SectionQAResult class. This class serves as a container for the AnswerResults of the QuestionAnswer within each |Section|.
 *
 */
public class SectionQAResult {
	private SparseArray<SurveyResponses> data = new SparseArray<>();

	public SurveyResponses getData(int position) {
		if (data == null) {
			return null;
		} else {
			// Returns null when nothing is stored at this position.
			return data.get(position);
		}
	}

	public SurveyResponses  getFullData() {
		SurveyResponses surveyWithAllAnswerResults = new SurveyResponses();
		if (data == null) {
			data = new SparseArray<>();
		}
		// SparseArray keeps its keys in ascending order, so responses are merged position by
		// position. For keys 0 and 2, the answers from 0 come before those from 2.
		for (int x = 0; x < data.size(); x++) {
			int i = data.keyAt(x);
			surveyWithAllAnswerResults.surveyResponse.addAll(data.get(i).surveyResponse);
		}

		return surveyWithAllAnswerResults;
	}

	public QuestionAnswerResult getQuestionData(String qID) {
		if (data == null) {
			return null;
		}

		// The scan goes in ascending position order and the first match wins. If the same
		// questionId is stored at positions 1 and 3, the answer at 1 is returned.
		for (int x = 0; x < data.size(); x++) {
			int i = data.keyAt(x);

			SurveyResponses surveyResponses = data.get(i);
			if (surveyResponses != null) {
				for (QuestionAnswerResult tempAnswerResult : surveyResponses.surveyResponse) {
					if (tempAnswerResult != null && tempAnswerResult.questionId != null && tempAnswerResult.questionId.equals(qID)) {
						return tempAnswerResult;
					}
				}
			}
		}

		return null;
	}

	public void putData(int position, SurveyResponses surveyResponses) {
		if (data == null) {
			data = new SparseArray<>();
		}
		// Overwrites any responses already stored at this position.
		data.put(position, surveyResponses);
	}

	public void removeData(int position) {
		if (data == null) {
			return;
		}
		// The delete only happens when a non-null value is stored, so removing an absent position
		// leaves the array untouched.
		SurveyResponses tempSurveyResponses = data.get(position);
		if (tempSurveyResponses != null) {
			data.delete(position);
		}
	}
}
