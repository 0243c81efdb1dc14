package com.welriza.app.activity.study.question;

import java.util.ArrayList;
import java.util.List;

/**
 * A process-wide holder for the current list of question items.
 */
public class QuestionManager {

    private static final QuestionManager instance = new QuestionManager();

    private List<QuestionItem> items = new ArrayList<>();

    private QuestionManager() {
        // singleton
    }

    public static QuestionManager getInstance() {
        return instance;
    }

    /**
     * Returns the item at the given index, or null when the index is out of range.
     */
    public QuestionItem getItem(int index) {
        QuestionItem item = null;
        for (int i=0; i<items.size(); i++) {
            if (index == i) {
                item = items.get(i);
            }
        }

        return item;
    }

    /**
     * label must not be null. Returns the first match, or null if nothing matches.
     */
    public QuestionItem findByLabel(String label) {
        for (int i=0; i<items.size(); i++) {
            if (label.equals(items.get(i).label)) {
                return items.get(i);
            }
        }
        return null;
    }

    /**
     * Clears the old list, which may be a list the caller handed in earlier, unless it is the
     * same list, and then stores the new list by reference.
     */
    public void setItems(List<QuestionItem> items) {
        if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
    }

    /**
     * item.index must be a valid position in the current list.
     */
    public void replaceItem(QuestionItem item) {
        this.items.set(item.index, item);
    }
}
