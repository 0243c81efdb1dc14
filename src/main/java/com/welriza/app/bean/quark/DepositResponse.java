/*
 * Extends BaseResponse with one QuarkTransaction in user_quark rather than a list.
 */
package com.welriza.app.bean.quark;

import base.BaseResponse;

public class DepositResponse extends BaseResponse {

    public QuarkTransaction user_quark;
}
