package com.teltario.api.model;

/**
 * One option of the profile form's profession list.
 */
public class ProfessionItem {
	public String id;
	public String name;

	public ProfessionItem(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
