package core.base.app.api.repair;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One repair (RMA) case of a product, from a row of the repair service's list (rmaNo, productSn,
 * status, receiveDate, estimatedDate, closedDate, RepairTag = apply|repair|closed).
 */
public class RepairRecord implements Serializable {
    public String rmaNo;
    public String productSn;
    public String status;
    public String receiveDate;
    public String estimatedDate;
    public String closedDate;
    public String repairTag;

    public RepairRecord(HashMap<String, String> row) {
        rmaNo = text(row, "rmaNo");
        productSn = text(row, "productSn");
        status = text(row, "status");
        receiveDate = text(row, "receiveDate");
        estimatedDate = text(row, "estimatedDate");
        closedDate = text(row, "closedDate");
        repairTag = text(row, "RepairTag");
    }

    private static String text(HashMap<String, String> row, String key) {
        String value = row.get(key);
        return value == null ? "" : value;
    }
}
