package core.base.app.api.model;

/**
 * One field of the member's profile as the member service names it (first_name, birthdate ...).
 */
public class ProfileItem {
    public final String key;
    public final String value;

    public ProfileItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
