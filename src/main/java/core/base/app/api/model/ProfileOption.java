package core.base.app.api.model;

/**
 * One choice of a profile list: type "education" or "profession", its id and its shown name.
 */
public class ProfileOption {
    public final String type;
    public final String id;
    public final String name;

    public ProfileOption(String type, String id, String name) {
        this.type = type;
        this.id = id;
        this.name = name;
    }
}
