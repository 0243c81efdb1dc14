/*
 * Defines the type numbers 1 to 9 and 99 as int constants. getUnionTypeContent switches on the
 * same 1 to 9, and 99 falls to its default label.
 */
package com.welriza.app.bean.live;

import org.jetbrains.annotations.NotNull;

public final class UnionType {
    public static final int UnionTypeMultipleSubject = 1;
    public static final int UnionTypeSummerToAutumn = 2;
    public static final int UnionTypeWinterToSpring = 3;
    public static final int UnionTypeAutumnToWinter = 4;
    public static final int UnionTypeSpringToSummer = 5;
    public static final int UnionTypeMultipleSubjectSummerToAutumn = 6;
    public static final int UnionTypeMultipleSubjectWinterToSpring = 7;
    public static final int UnionTypeMultipleSubjectAutumnToWinterToSpring = 8;
    public static final int UnionTypeMultipleSubjectSpringToSummerToAutumn = 9;
    public static final int UnionTypeDefault = 99;
    @NotNull
    public static final UnionType INSTANCE = new UnionType();

    /**
     * The private constructor makes INSTANCE the only object; the static constants need no
     * instance.
     */
    private UnionType() {}
}
