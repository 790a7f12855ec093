package core.base.common.api.request;

import com.google.gson.JsonObject;
import com.teltario.api.request.WarrantyRequest;

/**
 * Sends a one-page warranty purchase: the product's job and the chosen package with the buyer's
 * details; the reply {Status_Code ("P" ok), Detail_Msg (the payment page, or why not)}.
 */
public class SyncRequest extends WarrantyRequest {
	public SyncRequest(JsonObject job, JsonObject packageInfo) {
		super("sync", "job", text(job), "product", text(packageInfo));
	}
}
