/*
 * Carries a class search result as a current value plus a list of LiveClassSearchItem entries, on
 * top of the shared BaseResponse fields.
 */
package com.welriza.app.bean.live.new_api;

import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class LiveClassSearchResponse extends BaseResponse {

	/**
	 * 直播大课搜索类
	 */

	private int current;
	private List<LiveClassSearchItem> items;

	public int getCurrent() {
		return current;
	}

	public List<LiveClassSearchItem> getItems() {
 		// Never returns null: when the list was not set, the shared immutable empty list comes
 		// back instead.
 		return null != items ? items : Collections.EMPTY_LIST;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public void setItems(List<LiveClassSearchItem> items) {
		this.items = items;
	}

}
