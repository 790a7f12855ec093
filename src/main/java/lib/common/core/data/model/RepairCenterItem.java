package lib.common.core.data.model;

import java.io.Serializable;
import java.util.HashMap;

/** A repair (service) centre of the service-centre query: where it is and what the info panel shows. */
public class RepairCenterItem implements Serializable {
    public double latitude;
    public double longitude;
    public String name;
    public String address;
    public String phone;
    public String hours;
    public String products;

    /** From a row of the service-centre query (SC_NAME, ADDRESS, PHONE, HOURS, PRODUCTS, GPS_Lat, GPS_Lng). */
    public RepairCenterItem(HashMap<String, String> row) {
        latitude = Double.parseDouble(row.get("GPS_Lat"));
        longitude = Double.parseDouble(row.get("GPS_Lng"));
        name = row.get("SC_NAME");
        address = row.get("ADDRESS");
        phone = row.get("PHONE");
        hours = row.get("HOURS");
        products = row.get("PRODUCTS");
    }
}
