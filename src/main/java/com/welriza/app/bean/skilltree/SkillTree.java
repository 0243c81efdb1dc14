/*
 * Recursive skill-tree node holding level, id, text, priority and difficulty plus child nodes of
 * the same type, so a whole tree hangs from one root; the getters turn missing children and counts
 * into empty or zero values.
 */
package com.welriza.app.bean.skilltree;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class SkillTree implements Serializable{

    private int  level;

    private int  id;//考点id

    private String  text;//考点名称

    private int priority;//优先级

    private int difficult;//难度

    private List<SkillTree> nodes;

    private Integer[] questions_count;

    public int getDifficult() {
        return difficult;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public List<SkillTree> getNodes() {
        // The shared empty list is immutable, so attach children to a leaf through setNodes, not
        // by adding to what this returns.
        return nodes == null ? Collections.<SkillTree>emptyList() : nodes;
    }

    public int getPriority() {
        return priority;
    }

    public Integer[] getQuestions_count() {
        // Null slots are replaced in place, so the stored array changes on first read; for example
        // {3, null, 5} becomes {3, 0, 5}.
        if (questions_count != null) {
            for (int i = 0; i < questions_count.length; i++) {
                if (questions_count[i] == null) {
                    questions_count[i] = 0;
                }
            }
        }
        // When the field is null, a fresh three-zero array comes back on each call, so writes to
        // it are not kept.
        return questions_count == null ? new Integer[]{0, 0, 0} : questions_count;
    }

    public String getText() {
        return text;
    }

    public void setDifficult(int difficult) {
        this.difficult = difficult;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNodes(List<SkillTree> nodes) {
        this.nodes = nodes;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setQuestions_count(Integer[] questions_count) {
        this.questions_count = questions_count;
    }

    public void setText(String text) {
        this.text = text;
    }
}
