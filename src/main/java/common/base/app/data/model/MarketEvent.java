package common.base.app.data.model;

import java.io.Serializable;

/**
 * One market event's page: its id, how it is shown (menuType), its link and its HTML head and
 * body.
 */
public class MarketEvent implements Serializable {
    public String activityId;
    public String menuType;
    public String url;
    public String htmlHead;
    public String htmlBody;
}
