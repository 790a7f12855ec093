package core.base.app.api.country;

import java.io.Serializable;

/**
 * One entry of the country table: its name as shown and its code.
 */
public class Country implements Serializable {
    public final String name;
    public final String code;

    public Country(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
