/*
 * Adds a list of its LiveSubClassLight sessions to the LiveClassLight record; getSubclass returns
 * the immutable empty list instead of null.
 */
package com.welriza.app.bean.live.new_api;

import java.util.Collections;
import java.util.List;

public class UserLiveClass extends LiveClassLight {

	private List<LiveSubClassLight> subclass;

	public List<LiveSubClassLight> getSubclass() {
 		return null != subclass ? subclass : Collections.EMPTY_LIST;
	}

	public void setSubclass(List<LiveSubClassLight> subclass) {
		this.subclass = subclass;
	}
}
