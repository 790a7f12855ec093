package com.teltario.api.request;

/**
 * The warranty of a serial number: {sn, shipoutCountry, warrantyEndDate, hasWep, checkWarranty,
 * contractList: [{activeDate, contractNo}]}.
 */
public class WarrantyInfoRequest extends WarrantyRequest {
	public WarrantyInfoRequest(String sn) {
		super("info", "sn", sn);
	}
}
