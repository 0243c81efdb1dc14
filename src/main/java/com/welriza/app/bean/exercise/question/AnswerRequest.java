/*
 * Serializable request carrying an id and a list of sub-answers, each an untyped string-keyed map.
 */
package com.welriza.app.bean.exercise.question;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AnswerRequest implements Serializable {
    public String id;
    public List<Map<String,Object>> sub_answers;
}
