/*
 * Finds the URL of the emoji expression whose key matches, scanning the App singleton's list in
 * order. The first match wins, and an empty string means no match.
 */
package com.welriza.app.util;

import com.welriza.app.activity.App;
import com.welriza.app.bean.live.Expression;

import java.util.List;

public class ExpressionUtils {

    public static String getExpressionUrl(String key) {
        List<Expression.ExpressionBean> expressions = App.getInstance().getEmojiExpressions().getExpression();
        for (Expression.ExpressionBean expression : expressions) {
            if (expression.getKey().equals(key)) {
                return expression.getUrl();
            }
        }
        return "";
    }

}
