package com.welriza.app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Choice answers given as letters ("A", "AC", "A,C") as a bit mask: bit i marks option i, so
 * "AC" is 5. getBitPositions turns a mask back into option indexes.
 */
public class AnswerParser {

    /**
     * Throws IllegalArgumentException when the text holds no option letter, or anything but
     * letters, spaces and commas.
     */
    public static int parse(String answer) {
        int mask = 0;
        for (char c : answer.trim().toUpperCase().toCharArray()) {
            if (c >= 'A' && c <= 'Z') {
                mask |= 1 << (c - 'A');
            } else if (c != ',' && c != '，' && c != '、' && !Character.isWhitespace(c)) {
                throw new IllegalArgumentException("not a choice answer: " + answer);
            }
        }
        if (mask == 0) {
            throw new IllegalArgumentException("not a choice answer: " + answer);
        }
        return mask;
    }

    /**
     * Set bits from low to high, e.g. 5 gives [0, 2].
     */
    public static List<Integer> getBitPositions(int mask) {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < Integer.SIZE; i++) {
            if ((mask & (1 << i)) != 0) {
                positions.add(i);
            }
        }
        return positions;
    }
}
