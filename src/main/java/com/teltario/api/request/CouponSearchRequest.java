package com.teltario.api.request;

/**
 * Coupon search: the coupons whose title or store ("key"), or whose address ("addr"), holds the
 * keyword. Reply {coupons: [{id, title, store, address, discount, expires}]}.
 */
public class CouponSearchRequest extends ApiRequest {
	public CouponSearchRequest(String keyword, String by) {
		super("https://www.vendor.example/coupon/search", "keyword", keyword, "by", by);
	}
}
