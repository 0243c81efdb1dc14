package com.welriza.app.bean.questions;

import java.util.Map;

import base.BaseResponse;

/**
 * Wrong-question counts keyed by skill-tree node id (v1/Question/getSkillTree).
 */
public class WrongQuestionTreeResponse extends BaseResponse {
    private Map<String, Integer> item;

    public Map<String, Integer> getItem() {
        return item;
    }
}
