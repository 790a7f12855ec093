/* Part of the stand-in server (stubs/server): service centres by area or nearest a place, the product filter
 * of the service-centre map, and the map service's geocoding (address to coordinates and back), from
 * stubs/server/data/servicecenter.tsv. */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ServiceCenterFamily implements StandInServer.Family {

    private static final String FILE = "servicecenter.tsv";
    private static final String APP = "/mobile_app/";

    @Override
    public boolean claims(String host, String path) {
        return (host.equals("support.vendor.example") && path.startsWith(APP))
                || (host.equals("maps.googleapis.com") && path.equals("/maps/api/geocode/json"));
    }

    @Override
    public void handle(Request r) throws IOException {
        String country = r.param("country");
        if (r.path.equals(APP + "servicecenter_area.aspx")) {
            List<Map<String, String>> rows = new ArrayList<>();
            for (String[] a : SeedData.records(FILE, "area")) {
                if (a[0].equalsIgnoreCase(country)) {
                    rows.add(SeedData.map("AREA_ID", a[1], "AREA_NAME", a[2]));
                }
            }
            r.xml("<AREAS>" + SeedData.xml("AREA", rows) + "</AREAS>");
        } else if (r.path.equals(APP + "servicecenter_info_by_area.aspx") && r.param("AREA_ID").isEmpty()) {
            nearest(r, country);
        } else if (r.path.equals(APP + "servicecenter_info_by_area.aspx")) {
            List<Map<String, String>> rows = new ArrayList<>();
            for (String[] c : SeedData.records(FILE, "center")) {
                if (c[0].equalsIgnoreCase(country) && c[1].equals(r.param("AREA_ID"))) {
                    rows.add(row(c, -1));
                }
            }
            r.xml("<SERVICECENTERS>" + SeedData.xml("SERVICECENTER_INFO", rows) + "</SERVICECENTERS>");
        } else if (r.path.equals(APP + "servicecenter_filter.aspx")) {
            Map<String, Map<String, String>> filters = new LinkedHashMap<>();
            for (String[] p : SeedData.records(FILE, "product")) {
                filters.put(p[0], SeedData.map("id", p[0], "name", p[1]));
            }
            r.json(SeedData.jsonArray(new ArrayList<>(filters.values())));
        } else if (r.path.startsWith(APP)) {
            r.reply(404, "text/plain", "unknown service centre call");
        } else {
            geocode(r);
        }
    }

    /** The country's centres (every centre when no country is given) nearest first from lat/lon, in km or Miles (unit). */
    private static void nearest(Request r, String country) throws IOException {
        double lat = Double.parseDouble(r.param("lat"));
        double lon = Double.parseDouble(r.param("lon"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (String[] c : SeedData.records(FILE, "center")) {
            if (c[0].equalsIgnoreCase(country) || country.isEmpty()) {
                double km = km(lat, lon, Double.parseDouble(c[8]), Double.parseDouble(c[9]));
                rows.add(row(c, r.param("unit").equalsIgnoreCase("Miles") ? km / 1.609344 : km));
            }
        }
        rows.sort((a, b) -> Double.compare(Double.parseDouble(a.get("DISTANCE")), Double.parseDouble(b.get("DISTANCE"))));
        r.xml("<SERVICECENTERS>" + SeedData.xml("SERVICECENTER_INFO", rows) + "</SERVICECENTERS>");
    }

    /** Address -> the places whose address holds it; "lat,lng" -> the nearest place. */
    private static void geocode(Request r) throws IOException {
        // Unlike the Google Geocoding API, which answers REQUEST_DENIED without a valid key, this
        // stub ignores any key and matches an address only as a case-insensitive substring of the
        // seed file's place addresses; each result carries just formatted_address and
        // geometry.location, without the address components, place ids and types the real service
        // returns.
        List<Object> results = new ArrayList<>();
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] p : SeedData.records(FILE, "place")) {
            if (!r.param("address").isEmpty() && p[0].toLowerCase().contains(r.param("address").toLowerCase())) {
                results.add(place(p));
            } else if (!r.param("latlng").isEmpty()) {
                String[] ll = r.param("latlng").split(",");
                double km = km(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()), Double.parseDouble(p[1]), Double.parseDouble(p[2]));
                if (km < best) {
                    best = km;
                    nearest = p;
                }
            }
        }
        // A reverse lookup by latlng gives at most one result here, the single nearest seed place,
        // whereas the real service usually returns several results of different types.
        if (nearest != null) {
            results.add(place(nearest));
        }
        r.json(Json.of(Json.map("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK")));
    }

    private static Map<String, Object> place(String[] p) {
        return Json.map("formatted_address", p[0], "geometry",
                Json.map("location", Json.map("lat", Double.parseDouble(p[1]), "lng", Double.parseDouble(p[2]))));
    }

    /** A centre: country, area, name, address, phone, hours, products, lat, lon (and its distance when known). */
    private static Map<String, String> row(String[] c, double distance) {
        Map<String, String> m = SeedData.map("SC_NAME", c[2], "ADDRESS", c[3], "PHONE", c[4], "HOURS", c[5], "PRODUCTS", c[6],
                "SC_PRODUCT", c[7], "lat", c[8], "lon", c[9], "GPS_Lat", c[8], "GPS_Lng", c[9]);
        if (distance >= 0) {
            m.put("DISTANCE", String.format(java.util.Locale.US, "%.2f", distance));
        }
        return m;
    }

    /** Great-circle distance in kilometres. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
