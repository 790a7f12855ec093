package com.teltario.api.model;

/**
 * One option of the profile form's education list.
 */
public class EducationItem {
	public String id;
	public String name;

	public EducationItem(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
