/*
 * Pair of counters, finished and questions, kept as the question progress of a LearnMap node. The
 * getters and setters do no range or consistency checks.
 */
package com.welriza.app.bean.learnmap;

import java.io.Serializable;

public class Question implements Serializable {

    private int finished;
    private int questions;

    public int getFinished() {
        return finished;
    }

    public int getQuestions() {
        return questions;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public void setQuestions(int questions) {
        this.questions = questions;
    }
}
