/*
 * Holds the result of submitting an exercise: lists of achievements and awards, plus helpers that
 * sum the awards' proton, neutron and quark amounts. Both list getters return an empty list
 * instead of null, so every summing method can iterate without a null check. getAllAwardsDes and
 * the three getTotal methods each recompute their sums from the current awards list on every call.
 */
package com.welriza.app.bean.exercise;

import com.welriza.app.bean.Award;

import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class SubmitResponse extends BaseResponse {

    private List<Achieve> achievements;
    private List<Award> awards;

    public List<Achieve> getAchievements() {
        // Collections.EMPTY_LIST is a shared, raw, immutable list, so callers must not add to what
        // this returns when nothing was set.
        return achievements == null ? Collections.EMPTY_LIST : achievements;
    }

    /**
     * Builds one line for each positive total, each preceded by a newline, so a non-empty result
     * starts with a line break. Zero or negative totals are left out, and awards that sum to zero
     * give an empty string. Example: awards with proton 3 and 2 and quark 1 give "\n质子  +5\n夸克
     * +1".
     */
    public String getAllAwardsDes() {
        StringBuilder stringBuilder=new StringBuilder();
        int total_neutron = 0, total_proton = 0, total_quark=0;
        for (Award item : getAwards()) {
            total_proton += item.proton;
            total_neutron += item.neutron;
            total_quark+=item.quark;
        }
        if (total_proton>0){
            stringBuilder.append("\n");
            stringBuilder.append("质子" + "  +" + total_proton);
        }
        if (total_neutron>0){
            stringBuilder.append("\n");
            stringBuilder.append("中子" + "  +" + total_neutron);
        }
        if (total_quark>0){
            stringBuilder.append("\n");
            stringBuilder.append("夸克" + "  +" + total_quark);
        }
        return stringBuilder.toString();
    }

    public List<Award> getAwards() {
        return awards == null ? Collections.EMPTY_LIST : awards;
    }

    public int getTotalNeutron() {
        int total_neutron = 0;
        for (Award item : getAwards()) {
            total_neutron += item.neutron;
        }
        return total_neutron;
    }

    public int getTotalProton() {
        int total_proton = 0;
        for (Award item : getAwards()) {
            total_proton += item.proton;
        }
        return total_proton;
    }

    public int getTotalQuark(){
        int total_quark = 0;
        for (Award item : getAwards()) {
            total_quark += item.quark;
        }
        return total_quark;

    }
    public void setAchievements(List<Achieve> achievements) {
        this.achievements = achievements;
    }

    public void setAwards(List<Award> awards) {
        this.awards = awards;
    }


    public static class Current {
        public int achievement_id;
        public String description;
        public String explain;
        public int need;
        public int next;
        public String title;
        public int type;
    }

    public static class Achieve {
        public Current current;
        public Current next;
    }
}
