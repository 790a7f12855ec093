/* Part of the stand-in server (stubs/server): repair (RMA) status. A client token is issued first; a query
 * with a known token lists the repairs of a serial number or RMA number, split into applied, in repair and
 * closed, from stubs/server/data/repair.tsv. */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RepairFamily implements StandInServer.Family {

    private static final String FILE = "repair.tsv";
    private static final String BASE = "/ls-wtx/rest/";

    private final Set<String> tokens = new HashSet<>();

    @Override
    public boolean claims(String host, String path) {
        return host.equals("repair.example") && path.startsWith(BASE);
    }

    @Override
    public synchronized void handle(Request r) throws IOException {
        String body = r.bodyText();
        if (r.path.equals(BASE + "clientToken/v1/query")) {
            String token = "tk" + (tokens.size() + 1) + "-" + Long.toHexString(System.nanoTime());
            tokens.add(token);
            r.json(Json.of(Json.map("txHeader", Json.map("resultCode", "0000"), "txBody", Json.map("tokenId", token))));
        } else if (r.path.equals(BASE + "rmaListForCustomer/v1/queryBySys")) {
            if (!tokens.contains(SeedData.jsonField(body, "tokenId"))) {
                r.json(Json.of(Json.map("txHeader", Json.map("resultCode", "E401", "resultMsg", "invalid token"), "txBody", Json.map())));
                return;
            }
            String sn = SeedData.jsonField(body, "productSn");
            String rmaNo = SeedData.jsonField(body, "rmaNo");
            Map<String, Object> lists = Json.map("applyItemList", Json.map(), "repairItemList", Json.map(), "closedItemList", Json.map());
            for (String state : new String[] {"apply", "repair", "closed"}) {
                List<Map<String, String>> items = new ArrayList<>();
                for (String[] i : SeedData.records(FILE, "rma")) {
                    if (i[2].equals(state) && (sn.isEmpty() || i[1].equalsIgnoreCase(sn)) && (rmaNo.isEmpty() || i[0].equalsIgnoreCase(rmaNo))
                            && !(sn.isEmpty() && rmaNo.isEmpty())) {
                        items.add(SeedData.map("rmaNo", i[0], "productSn", i[1], "status", i[3], "receiveDate", i[4],
                                "estimatedDate", i[5], "closedDate", i[6]));
                    }
                }
                if (!items.isEmpty()) {
                    lists.put(state + "ItemList", Json.map("rmaItem", items));
                }
            }
            r.json(Json.of(Json.map("txHeader", Json.map("resultCode", "0000"), "txBody", lists)));
        } else {
            r.reply(404, "text/plain", "unknown repair call");
        }
    }
}
