/* Part of the stand-in server (stubs/server): support cases. A support mail or a technical request opens a case
 * (its id is the answer); files are uploaded to a case; a member's cases (all, the last Count, or one by id) are
 * read back. The forms' product types and the models of a type come from the catalogue's serial numbers. */
package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SupportFamily implements StandInServer.Family {

    private static final String API = "/tmss/";

    /** Case id -> id, subject, indate, sendername, fromaddress, Content, cusid, files (names, comma). */
    private final Map<String, Map<String, String>> cases = new LinkedHashMap<>();

    @Override
    public boolean claims(String host, String path) {
        return host.equals("www.vendor.example") && path.startsWith(API);
    }

    @Override
    public synchronized void handle(Request r) throws IOException {
        String op = r.path.substring(API.length());
        if (op.equals("SendMail")) {
            String problem = r.param("email").contains("@") ? r.param("content").trim().isEmpty() ? "Please describe the question." : null
                    : "Please enter a valid e-mail address.";
            String id = problem == null ? open(r.param("subject"), r.param("name"), r.param("email"), r.param("content"), r.param("cusid")) : null;
            List<Map<String, String>> rows = new ArrayList<>();
            rows.add(SeedData.map("StatusCode", id == null ? "0" : "1", "Message", id == null ? problem : id));
            r.json(SeedData.jsonArray(rows));
        } else if (op.equals("CreTechserv")) {
            String[] product = ProductFamily.productOfSerial(r.param("SN"));
            String problem = product == null ? "The serial number was not found." : !r.param("Email").contains("@")
                    ? "Please enter a valid e-mail address." : r.param("ProblemDescription").trim().isEmpty() ? "Please describe the problem." : null;
            String id = null;
            if (problem == null) {
                String text = "Serial: " + r.param("SN") + "\nModel: " + r.param("ModelName") + "\nOS: " + r.param("OS")
                        + "\nPurchased: " + r.param("PurchaseDate") + " " + r.param("PurchaseLocation") + "\n" + r.param("ProblemDescription");
                id = open(r.param("ProductType") + " " + r.param("ModelName"), r.param("Name"), r.param("Email"), text, r.param("CusID"));
            }
            r.json(SeedData.json(SeedData.map("StatusCode", id == null ? "0" : "1", "Message", id == null ? problem : id)));
        } else if (op.equals("Upload")) {
            Map<String, String> parts = multipart(r);
            String id = parts.containsKey("fileId") ? parts.get("fileId") : parts.getOrDefault("message", "");
            Map<String, String> c = cases.get(id);
            if (c == null || !parts.containsKey("File")) {
                r.reply(200, "text/plain", "0");
            } else {
                c.put("files", (c.get("files").isEmpty() ? "" : c.get("files") + ",") + parts.get("File"));
                r.reply(200, "text/plain", "1");
            }
        } else if (op.equals("QryTechservByN")) {
            List<Map<String, String>> mine = new ArrayList<>();
            for (Map<String, String> c : cases.values()) {
                boolean owner = c.get("fromaddress").equalsIgnoreCase(r.param("LoginID")) || (!r.param("CusID").isEmpty() && c.get("cusid").equals(r.param("CusID")));
                if (owner && (r.param("id").isEmpty() || c.get("id").equals(r.param("id")))) {
                    mine.add(0, SeedData.map("id", c.get("id"), "subject", c.get("subject"), "indate", c.get("indate"),
                            "sendername", c.get("sendername"), "fromaddress", c.get("fromaddress"), "Content", c.get("Content")));
                }
            }
            int n = r.param("Count").isEmpty() ? mine.size() : Integer.parseInt(r.param("Count"));
            r.xml("<TechservList>" + SeedData.xml("Techserv", mine.subList(0, Math.min(n, mine.size()))) + "</TechservList>");
        } else if (op.equals("Products")) {
            Map<String, Map<String, String>> rows = new LinkedHashMap<>();
            for (String[] serial : SeedData.records("catalogue.tsv", "serial")) {
                String name = r.param("type").isEmpty() ? serial[2] : serial[2].equals(r.param("type")) ? ProductFamily.product(serial[1])[4] : null;
                if (name != null) {
                    rows.put(name, SeedData.map("gname", name, "en_gname", name));
                }
            }
            r.json(SeedData.jsonArray(new ArrayList<>(rows.values())));
        } else if (op.equals("SupportTypes")) {
            r.json(SeedData.jsonArray(supportTypes(r.param("model"))));
        } else {
            r.reply(404, "text/plain", "unknown support call");
        }
    }

    /** The support a catalogue model has: its downloads and dealers where it has them, technical support and repair; none for an unknown model. */
    private static List<Map<String, String>> supportTypes(String model) {
        List<Map<String, String>> types = new ArrayList<>();
        String[] product = null;
        for (String[] p : SeedData.records("catalogue.tsv", "product")) {
            product = p[4].equalsIgnoreCase(model) ? p : product;
        }
        if (product == null) {
            return types;
        }
        int files = 0;
        int dealers = 0;
        for (String[] f : SeedData.records("catalogue.tsv", "file")) {
            files += f[0].equalsIgnoreCase(model) ? 1 : 0;
        }
        for (String[] d : SeedData.records("catalogue.tsv", "dealer")) {
            dealers += d[0].equals(product[0]) ? 1 : 0;
        }
        if (files > 0) {
            types.add(SeedData.map("id", "download", "name", "Drivers and tools", "description", files + " downloads for the " + product[3] + "."));
        }
        if (dealers > 0) {
            types.add(SeedData.map("id", "dealer", "name", "Where to buy", "description", dealers + " stores sell the " + product[3] + "."));
        }
        types.add(SeedData.map("id", "tech", "name", "Technical support", "description", "Ask our engineers about the " + product[3] + "."));
        types.add(SeedData.map("id", "repair", "name", "Repair", "description", "Send the " + product[3] + " in for repair."));
        return types;
    }

    private String open(String subject, String name, String email, String content, String cusId) {
        String id = String.format("T%06d", cases.size() + 1);
        cases.put(id, SeedData.map("id", id, "subject", subject, "indate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                "sendername", name, "fromaddress", email, "Content", content, "cusid", cusId, "files", ""));
        return id;
    }

    /** The parts of a multipart/form-data body: field name -> text, or the file name for a file part. */
    static Map<String, String> multipart(Request r) {
        Map<String, String> parts = new LinkedHashMap<>();
        String type = String.valueOf(r.exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0];
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = part.substring(0, end);
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            String value = part.substring(end + 4).replaceAll("\r\n$", "");
            if (name.find()) {
                parts.put(name.group(1), file.find() ? file.group(1) : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return parts;
    }
}
