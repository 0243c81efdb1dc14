/*
 * Serializable award record. getDes builds the subject followed by a proton line and a neutron
 * line, each only when its count is positive, and never includes quark.
 */
package com.welriza.app.bean;

import java.io.Serializable;

public class Award implements Serializable {

    public int id;
    public String subject;
    public int quark;
    public int proton;
    public int neutron;

    public String getDes(){
        StringBuilder stringBuilder = new StringBuilder(subject);
        if (proton > 0){
            stringBuilder.append("\n").append("质子  +"+proton);
        }
        if (neutron > 0){
            stringBuilder.append("\n").append("中子  +"+neutron);
        }

        return stringBuilder.toString();
    }
}
