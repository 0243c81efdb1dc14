/*
 * Integer codes 0, 1 and 2 match LiveQuestion.sub_type, and the enum is the type returned by
 * LiveQuestion.getType.
 */
package com.welriza.app.bean.ldl.liveroom;

public class QuestionType {
    public final static int optionTypeNotSure = 0;
    public final static int optionTypeSingle = 1;
    public final static int optionTypeMulti = 2;

    public enum type{
        hasAnswer,
        noAnswer
    }
}
