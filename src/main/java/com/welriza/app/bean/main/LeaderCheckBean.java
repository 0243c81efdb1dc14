package com.welriza.app.bean.main;

import java.util.ArrayList;

/**
 * The extra JSON of the "leader_check" switch: a list of source to target mappings.
 */
public class LeaderCheckBean extends ArrayList<LeaderCheckBean.LeaderCheckBeanItem> {

    public static class LeaderCheckBeanItem {
        private String source;
        private String target;

        public String getSource() {
            return source;
        }

        public String getTarget() {
            return target;
        }
    }
}
