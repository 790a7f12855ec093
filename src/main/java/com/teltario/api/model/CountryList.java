package com.teltario.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The countries of the support mail form, in the same order as their names; from RegionData.
 */
public class CountryList {

	public static class Country {
		public final String countryName;
		public final String countryCode;

		Country(String countryName, String countryCode) {
			this.countryName = countryName;
			this.countryCode = countryCode;
		}
	}

	public static List<Country> getCountries() {
		List<Country> countries = new ArrayList<Country>();
		for (CountryItem item : RegionData.getCountries()) {
			countries.add(new Country(item.name, item.code));
		}
		return countries;
	}

	public static ArrayList<String> getNames() {
		return RegionData.getCountryNames();
	}
}
