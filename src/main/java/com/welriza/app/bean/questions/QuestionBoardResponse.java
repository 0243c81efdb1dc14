/*
 * Extends BaseResponse with a board field typed Object, so callers must check its runtime type;
 * the deprecated nested Board class is not the declared type of that field.
 */
package com.welriza.app.bean.questions;

import java.io.Serializable;

import base.BaseResponse;

public class QuestionBoardResponse extends BaseResponse {

    @Deprecated
    public static class Board implements Serializable {
        public String content;      //公告内容
        public String id;           //公告id
        public int online;
        public String subject_type;
        public String title;        //公告标题
    }

    public Object board;
}
