/*
 * Response holding a list of awards; getAwards returns an empty list when the server sent none.
 * getAllAwardsDes sums proton, neutron and quark over all awards and adds one line per positive
 * total, each preceded by a newline.
 */
package com.welriza.app.bean;

import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class AwardResponse extends BaseResponse {
    private List<Award> awards;

    /**
     * Example: awards with proton 1 and 2 and nothing else give "\n质子  +3", and no awards give an
     * empty string.
     */
    public String getAllAwardsDes(){
        int totalProton = 0; //质
        int totalNeutron = 0; //中
        int totalQuark = 0; //夸
        for (Award award : getAwards()) {
            totalProton += award.proton;
            totalNeutron += award.neutron;
            totalQuark += award.quark;
        }

        StringBuilder builder = new StringBuilder();
        if (totalProton > 0){
            builder.append("\n")
                    .append("质子  +"+totalProton);
        }

        if (totalNeutron > 0){
            builder.append("\n")
                    .append("中子  +"+totalNeutron);
        }

        if (totalQuark > 0){
            builder.append("\n")
                    .append("夸克  +"+totalQuark);
        }

        return builder.toString();
    }

    public List<Award> getAwards() {
        return awards == null ? Collections.<Award> emptyList() : awards;
    }

    public void setAwards(List<Award> awards) {
        this.awards = awards;
    }
}
