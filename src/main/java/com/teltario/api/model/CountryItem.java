package com.teltario.api.model;

/**
 * A country of the profile form: its name and 3-letter code.
 */
public class CountryItem {
	public String name;
	public String code;

	public CountryItem(String name, String code) {
		this.name = name;
		this.code = code;
	}
}
