package common.base.app.api.request;

import com.google.gson.JsonObject;
import com.teltario.api.request.WarrantyRequest;

/** The tax on a package shipped to the buyer's state: {Status_Code ("P" ok), Detail_Msg, TAX_AMT}. */
public class TaxQuoteRequest extends WarrantyRequest {
	public TaxQuoteRequest(String orderId, JsonObject product, JsonObject custom) {
		super("taxquote", "orderId", orderId, "product", text(product), "custom", text(custom));
	}
}
