package core.base.app.api.request;

import com.google.gson.JsonObject;
import com.teltario.api.request.WarrantyRequest;

/**
 * The warranty packages of a product's job and whether a promo code holds: {PromoMsg ("Valid" or
 * why not), PRODUCTS: [{PRODUCT_REGION, PRODUCT_DESC, CURRENCY, PRICE, DISCOUNTEDPX}]}.
 */
public class PromoCodeRequest extends WarrantyRequest {
	public PromoCodeRequest(JsonObject job, String promoCode) {
		super("promo", "job", text(job), "Promo_Code", promoCode);
	}
}
