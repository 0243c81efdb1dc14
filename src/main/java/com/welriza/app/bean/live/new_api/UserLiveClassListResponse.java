/*
 * Wraps a list of UserLiveClass entries, each carrying its own sessions; getItems returns the
 * immutable empty list when unset.
 */
package com.welriza.app.bean.live.new_api;

import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class UserLiveClassListResponse extends BaseResponse {

	/**
	 * 大课的列表和小课的列表
	 */

	private List<UserLiveClass> items;

	public List<UserLiveClass> getItems() {
 		return null != items ? items : Collections.EMPTY_LIST;
	}

	public void setItems(List<UserLiveClass> items) {
		this.items = items;
	}

}
