package core.base.app.api.country;

import com.teltario.api.GetCountryCode;
import com.teltario.ia.asusapp.MyGlobalVars;

import core.base.app.AppFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The country table (assets country_code_table.xml), read once by GetCountryCode into
 * MyGlobalVars.countryCode2Array (name to 2-letter code) and MyGlobalVars.countryCode (name to 3-letter code).
 */
public final class CountryHelper {

    private CountryHelper() {
    }

    /** The countries in table order, each with its 2-letter code. */
    public static List<Country> getCountries() {
        new GetCountryCode(AppFlags.getContext()).getCountryCode();
        List<Country> countries = new ArrayList<Country>();
        for (HashMap<String, String> entry : MyGlobalVars.countryCode2Array) {
            for (Map.Entry<String, String> country : entry.entrySet()) {
                countries.add(new Country(country.getKey(), country.getValue()));
            }
        }
        return countries;
    }

    public static ArrayList<String> getCountryNames() {
        ArrayList<String> names = new ArrayList<String>();
        for (Country country : getCountries()) {
            names.add(country.name);
        }
        return names;
    }

    /** The code of the country of that name, null when the table has none. */
    public static String getCountryCode(String name) {
        new GetCountryCode(AppFlags.getContext()).getCountryCode();
        return MyGlobalVars.countryCode.get(name);
    }
}
