/*
 * Wraps a list of LiveSubClassLight sessions in a BaseResponse; getItems never returns null.
 */
package com.welriza.app.bean.live.new_api;

import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class LiveSubClassListResponse extends BaseResponse {

	/**
	 * 直播课程的列表
	 */
	private List<LiveSubClassLight> items;

	public List<LiveSubClassLight> getItems() {
 		// An unset list yields the immutable empty list, so callers can iterate without a null
 		// check but cannot add to it.
 		return null != items ? items : Collections.EMPTY_LIST;
	}

	public void setItems(List<LiveSubClassLight> items) {
		this.items = items;
	}

}
