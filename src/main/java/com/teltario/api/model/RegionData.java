/*
 * Builds the profile form's region lists from what MyGlobalVars.Api supplies. Countries are read
 * from MyGlobalVars.countryCodeArray after Api.getCountryCode is called. getCountryNames and
 * getCountryCode(name) rebuild that list on every call. Provinces and cities are passed through
 * from getCNstate and getCNcity, and their names are taken from the "en" key.
 */
package com.teltario.api.model;

import com.teltario.ia.asusapp.MyGlobalVars;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Countries, China provinces and cities for the profile form, from the app's assets through
 * MyGlobalVars.Api (getCountryCode, getCNstate, getCNcity).
 */
public class RegionData {

	public static List<CountryItem> getCountries() {
		MyGlobalVars.Api.getCountryCode();
		List<CountryItem> countries = new ArrayList<CountryItem>();
		// Each map entry becomes one country, with the key as its name and the value as its code.
		for (HashMap<String, String> country : MyGlobalVars.countryCodeArray) {
			for (Map.Entry<String, String> e : country.entrySet()) {
				countries.add(new CountryItem(e.getKey(), e.getValue()));
			}
		}
		return countries;
	}

	public static ArrayList<String> getCountryNames() {
		ArrayList<String> names = new ArrayList<String>();
		for (CountryItem country : getCountries()) {
			names.add(country.name);
		}
		return names;
	}

	/** The 3-letter code of a country name, or null. */
	public static String getCountryCode(String countryName) {
		// A linear search over a freshly built list; the first exact, case-sensitive name match
		// wins.
		for (CountryItem country : getCountries()) {
			if (country.name.equals(countryName)) {
				return country.code;
			}
		}
		return null;
	}

	public static ArrayList<HashMap<String, String>> getStates() {
		return MyGlobalVars.Api.getCNstate();
	}

	public static ArrayList<String> getStateNames() {
		return names(getStates());
	}

	public static ArrayList<HashMap<String, String>> getCities(String stateId) {
		return MyGlobalVars.Api.getCNcity(stateId);
	}

	public static Collection<String> getCityNames(String stateId) {
		return names(getCities(stateId));
	}

	/** The English names of provinces or cities. */
	private static ArrayList<String> names(ArrayList<HashMap<String, String>> places) {
		ArrayList<String> names = new ArrayList<String>();
		for (HashMap<String, String> place : places) {
			// A place with no "en" entry adds null, so names keep the same positions as places.
			names.add(place.get("en"));
		}
		return names;
	}
}
