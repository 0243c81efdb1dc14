package com.welriza.app.util;

import java.util.Random;

/**
 * How many places the shown quota drops per tick: a random step from 1 to MAX_STEP.
 */
public class QuotaStep {
    public static final QuotaStep INSTANCE = new QuotaStep();
    private static final int MAX_STEP = 3;
    private final Random random = new Random();

    private QuotaStep() {
    }

    public int getStep() {
        return random.nextInt(MAX_STEP) + 1;
    }
}
