/*
 * A serializable holder for a category name and a list of children of any type; setChild keeps the
 * given list itself through an unchecked cast and does not copy it.
 */
package com.draratro.dtv.promos.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Category implements Serializable {

	private String catName;
	private List<Object> child = new ArrayList<Object>();

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public List<Object> getChild() {
		return child;
	}

	@SuppressWarnings("unchecked")
	public void setChild(List<?> child) {
		this.child = (List<Object>) child;
	}

}
