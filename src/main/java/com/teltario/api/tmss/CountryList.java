package com.teltario.api.tmss;

import com.teltario.api.model.RegionData;

import java.util.ArrayList;

/**
 * The country names of the technical request form; from RegionData.
 */
public class CountryList {
	public static ArrayList<String> getCountries() {
		return RegionData.getCountryNames();
	}
}
