/*
 * Groups integer event codes in a nested constants class. Each EC_ name carries its own number,
 * running from 10000 to 10020 in steps of one, for 21 codes.
 */
package com.welriza.app.bean.eventbus;

public class C {

    /**
     * All members are static final int constants with literal values, so they are compile-time
     * constants and can be used directly as switch case labels.
     */
    public static final class EventCode {
        public static final int EC_10000 = 10000;
        public static final int EC_10001 = 10001;
        public static final int EC_10002 = 10002;
        public static final int EC_10003 = 10003;
        public static final int EC_10004 = 10004;
        public static final int EC_10005 = 10005;
        public static final int EC_10006 = 10006;
        public static final int EC_10007 = 10007;
        public static final int EC_10008 = 10008;
        public static final int EC_10009 = 10009;
        public static final int EC_10010 = 10010;
        public static final int EC_10011 = 10011;
        public static final int EC_10012 = 10012;
        public static final int EC_10013 = 10013;
        public static final int EC_10014 = 10014;
        public static final int EC_10015 = 10015;
        public static final int EC_10016 = 10016;
        public static final int EC_10017 = 10017;
        public static final int EC_10018 = 10018;
        public static final int EC_10019 = 10019;
        public static final int EC_10020 = 10020;
    }
}
