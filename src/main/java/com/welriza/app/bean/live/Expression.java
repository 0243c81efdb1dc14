/*
 * Read-only holder of the live room's emoticon list. Each ExpressionBean pairs a key string with
 * an image url.
 */
package com.welriza.app.bean.live;

import java.util.List;

/**
 * 直播间表情列表（express.json）
 */
public class Expression {
    private List<ExpressionBean> expression;

    public List<ExpressionBean> getExpression() {
        return expression;
    }

    public static class ExpressionBean {
        private String key;
        private String url;

        public String getKey() {
            return key;
        }

        public String getUrl() {
            return url;
        }
    }
}
