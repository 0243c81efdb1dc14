/*
 * Carries a single interesting count, in a public field, on top of BaseResponse.
 */
package com.welriza.app.bean.course;

import base.BaseResponse;

public class InterestingResponse extends BaseResponse {

	public int interesting;

	public InterestingResponse(){
	}
}
