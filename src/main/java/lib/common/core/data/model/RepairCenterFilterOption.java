package lib.common.core.data.model;

import java.io.Serializable;

/** One product of the service-centre filter, and whether the user ticked it. */
public class RepairCenterFilterOption implements Serializable {
    public final String id;
    public final String name;
    public boolean selected;

    public RepairCenterFilterOption(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
