package common.base.app.api.request;

import com.google.gson.JsonObject;
import com.teltario.api.request.WarrantyRequest;

/**
 * Orders a warranty package for a product's job (with the tax quote where one was needed):
 * {Status_Code ("P" ok), Detail_Msg (the payment page, or why not)}.
 */
public class OrderRequest extends WarrantyRequest {
	public OrderRequest(String orderId, JsonObject job, JsonObject product, JsonObject custom) {
		this(orderId, job, product, custom, null);
	}

	public OrderRequest(String orderId, JsonObject job, JsonObject product, JsonObject custom, JsonObject taxQuote) {
		super("order", "orderId", orderId, "job", text(job), "product", text(product), "custom", text(custom),
				"taxQuote", text(taxQuote));
	}
}
