/*
 * Holds one live-room question with its options, the user's own answer, per-answer tallies and
 * counts, and derives display values from them. List getters substitute an empty immutable list
 * for a null field, so callers can iterate without null checks but must not add to the result.
 * getHotAnswers builds on getAll_answer_count to pick the most-chosen answer and split it. getType
 * collapses the raw type code into a two-value enum, while getTypeValue returns the raw code.
 */
package com.welriza.app.bean.ldl.liveroom;

import android.text.TextUtils;

import com.welriza.app.bean.im.MessageType23Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveQuestion implements Serializable{

    public int is_stop;
    private int type;
    private List<String> options;
    public String title;
    public UserAnswer user_answer;
    private List<MessageType23Data.AnswerCount> answer_count;
    private List<MessageType23Data.AnswerCount> all_answer_count;
    public int right_count;
    public int submit_count;
    public long created_at;
    public long stop_at;
    public int id;
    public int class_id;
    public int subclass_id;
    public int sub_type;     // 0 不定项 1 单选 2 多选

    /**
     * Only code 1 maps to hasAnswer; 0, 2 or any other value yields noAnswer.
     */
    public QuestionType.type getType() {
        if (type == 1) {
            return QuestionType.type.hasAnswer;
        } else {
            return QuestionType.type.noAnswer;
        }
    }

    public List<String> getOptions() {
        return options == null ? Collections.emptyList() : options;
    }

    public int getTypeValue() {
        return type;
    }

    public List<MessageType23Data.AnswerCount> getAnswer_count() {
        return answer_count == null ? Collections.emptyList() : answer_count;
    }

    public List<MessageType23Data.AnswerCount> getAll_answer_count() {
        return all_answer_count == null ? Collections.emptyList() : all_answer_count;
    }

    public List<String> getHotAnswers() {
        List<MessageType23Data.AnswerCount> list = getAll_answer_count();
        if (list.size() > 0) {
            // Sorts by count, highest first, in place, so a stored all_answer_count list is itself
            // reordered for later readers. Ties keep their order because Collections.sort is
            // stable. An empty list never reaches this sort.
            Collections.sort(list, (o1, o2) -> Integer.valueOf(o2.count).compareTo(o1.count));

            List<String> ret = new ArrayList<>();
            if (!TextUtils.isEmpty(list.get(0).answer)) {
                // The top entry's answer is a comma-joined string. For example, counts 3 for "A,C"
                // and 5 for "B" give ["B"]. A null or empty top answer yields an empty list.
                for (String item : list.get(0).answer.split(",")) {
                    ret.add(item);
                }
            }
            return ret;
        } else {
            return Collections.emptyList();
        }
    }
    public void setType(int i) {
        type = i;
    }

    public void setAnswer_count(List<MessageType23Data.AnswerCount> list) {
        answer_count = list;
    }

    public void setAll_answer_count(List<MessageType23Data.AnswerCount> list) {
        all_answer_count = list;
    }

    public String getSubTypeText() {
        return sub_type == 2 ? "多选" : sub_type == 1 ? "单选" : "不定项";
    }

    public static class UserAnswer implements Serializable {

        public boolean answered;
        public List<String> answer;
        public List<String> right_answer;
        public boolean is_right;
    }


}
