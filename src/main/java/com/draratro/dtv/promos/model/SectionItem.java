/*
 * Plain data holder for one section read from the promos provider. It keeps the section's validity
 * window, its list of subcategory tracking names, its content type and the categories built for
 * it. Sections filters these holders by window and type, then fills the child list one category
 * per kept tracking name.
 */
package com.draratro.dtv.promos.model;

import java.util.ArrayList;
import java.util.List;

/**
 * SectionItem class. Used an object representation of section item.
 *
 */
public class SectionItem extends ErabuItem {
	private static final String TAG = SectionItem.class.getSimpleName();

	/**
	 * Starts as an empty mutable list, so a section that was only parsed can take categories
	 * through getChild().add without a null check.
	 */
	private List<Category> child = new ArrayList<>();
	private String itemHash;
	private String itemLink;
	private String notificationDescription;
	private String notificationTitle;
	/**
	 * Has no default and may stay null. Sections.filterInvalidSections drops a section whose list
	 * is null or empty, before anything else iterates it.
	 */
	private List<String>  subCategories;
	private String title;
	/**
	 * Sections maps the string form of this type to the item type it loads, and it removes
	 * sections whose type is null or not in that map.
	 */
	private ContentType type;
	private String validityEndDate;
	private String validityStartDate;

	public List<Category> getChild() {
		return child;
	}

	public String getItemHash() {
		return itemHash;
	}

	public String getItemLink() {
		return itemLink;
	}

	public String getNotificationDescription() {
		return notificationDescription;
	}

	public String getNotificationTitle() {
		return notificationTitle;
	}

	public List<String> getSubCategories() {
		return subCategories;
	}

	public String getTitle() {
		return title;
	}

	public ContentType getType() {
		return type;
	}

	public String getValidityEndDate() {
		return validityEndDate;
	}

	public String getValidityStartDate() {
		return validityStartDate;
	}

	/**
	 * Replaces the list wholesale. A caller that later adds categories through getChild() must
	 * pass a list that supports add; an Arrays.asList result does not.
	 */
	public void setChild(List<Category> child) {
		this.child = child;
	}

	public void setItemHash(String itemHash) {
		this.itemHash = itemHash;
	}

	public void setItemLink(String itemLink) {
		this.itemLink = itemLink;
	}

	public void setNotificationDescription(String notificationDescription) {
		this.notificationDescription = notificationDescription;
	}

	public void setNotificationTitle(String notificationTitle) {
		this.notificationTitle = notificationTitle;
	}

	public void setSubCategories(List<String> subCategories) {
		this.subCategories = subCategories;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(ContentType type) {
		this.type = type;
	}

	public void setValidityEndDate(String validityEndDate) {
		this.validityEndDate = validityEndDate;
	}

	public void setValidityStartDate(String validityStartDate) {
		this.validityStartDate = validityStartDate;
	}

}
