/*
 * Extends BaseResponse with a list of QuarkTransaction records and a totalPage count.
 */
package com.welriza.app.bean.quark;

import java.util.List;

import base.BaseResponse;

public class QuarkTransactionResponse extends BaseResponse {

    public int totalPage;

    public List<QuarkTransaction> user_quarks;
}
