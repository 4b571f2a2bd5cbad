/*
 * Bundles the question, its position, an id, the two arrow views and the section name used
 * together when a survey is shown.
 */
package com.draratro.dtv.promos.model;

import android.widget.ImageView;

//class as container for needed parameters for Managing and displaying surveys
public class SurveyParams {
	public SurveyQA survey;
	public int position;
	public String id;
	public ImageView leftArrow;
	public ImageView rightArrow;
	public String sectionName;

	/**
	 * Stores the references as given; the arrow views are the caller's own views, not copies.
	 */
	public SurveyParams(
			SurveyQA survey,int position, String id,
			ImageView leftArrow, ImageView rightArrow, String sectionName
	) {
		this.survey = survey;
		this.position = position;
		this.id = id;
		this.leftArrow = leftArrow;
		this.rightArrow = rightArrow;
		this.sectionName = sectionName;
	}
}
