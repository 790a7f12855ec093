/*
 * Turns the login's key-value profile into display strings: every field starts as "" and any
 * missing key stays "", so screens never see null.
 */
package core.base.app.api.member;

import java.io.Serializable;
import java.util.Map;

/**
 * The logged-in member's profile, as the login flows store it (keys of the profile reply).
 */
public class MemberInfo implements Serializable {
    public String name = "";
    public String memberCode = "";
    public String firstName = "";
    public String lastName = "";
    public String email = "";
    public String mobile = "";
    public String phone = "";
    public String addressLine1 = "";
    public String addressLine2 = "";
    public String city = "";
    public String zipCode = "";

    public MemberInfo() {
    }

    /**
     * memberCode is not read from the map; LoginState.getMemberInfo sets it afterwards from the
     * member card.
     */
    MemberInfo(Map<String, String> profile) {
        firstName = value(profile, "FirstName");
        lastName = value(profile, "LastName");
        String nickName = value(profile, "NickName");
        // The nickname wins; otherwise first and last name are joined and trimmed, so FirstName
        // "Ann" with no LastName gives "Ann", and with neither it gives "".
        name = !nickName.isEmpty() ? nickName : (firstName + " " + lastName).trim();
        email = value(profile, "Email");
        mobile = value(profile, "Mobile");
        phone = value(profile, "Phone");
        addressLine1 = value(profile, "Addr1");
        addressLine2 = value(profile, "Addr2");
        city = value(profile, "City");
        zipCode = value(profile, "Zipcode");
    }

    private static String value(Map<String, String> profile, String key) {
        String value = profile.get(key);
        return value == null ? "" : value;
    }
}
