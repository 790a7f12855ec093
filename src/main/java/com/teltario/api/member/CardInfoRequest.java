package com.teltario.api.member;

import com.teltario.api.request.ApiRequest;

/**
 * The two cards of a level step ("upgradeGold", "extendDiamond" ...): {cardCircleName,
 * CA:{cardCircleNameLeft, cardCircleNameRight, LeftCAD:[...], RightCAD:[...]}}.
 */
public class CardInfoRequest extends ApiRequest {
	public CardInfoRequest(String cardCircleCode) {
		super(MEMBER + "member/card-info", "code", cardCircleCode);
	}
}
