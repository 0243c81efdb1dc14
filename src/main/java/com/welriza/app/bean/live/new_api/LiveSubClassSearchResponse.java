/*
 * Carries one page of session search hits as a current value plus LiveSubClassSearchItem entries,
 * with the BaseResponse fields inherited.
 */
package com.welriza.app.bean.live.new_api;

import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class LiveSubClassSearchResponse extends BaseResponse {

	/**
	 * 直播课程的搜索新
	 */

	private int current;
	private List<LiveSubClassSearchItem> items;

	public int getCurrent() {
		return current;
	}

	public List<LiveSubClassSearchItem> getItems() {
 		// Falls back to the immutable empty list when items was never set, so the result is never
 		// null.
 		return null != items ? items : Collections.EMPTY_LIST;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public void setItems(List<LiveSubClassSearchItem> items) {
		this.items = items;
	}

}
