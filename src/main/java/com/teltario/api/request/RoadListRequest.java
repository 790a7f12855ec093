package com.teltario.api.request;

/**
 * The roads of a city district: {status, data: [road, ...]}.
 */
public class RoadListRequest extends ApiRequest {
	public RoadListRequest(String city, String district) {
		super(EVENT + "roads", "city", city, "district", district);
	}
}
