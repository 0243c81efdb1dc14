/*
 * Extends BaseResponse with a private data block of three on/off flags for global, proton and
 * room. Each flag is false unless set. getData returns null until data is assigned.
 */
package com.welriza.app.bean.live;

import base.BaseResponse;

public class GiftOpenResponse  extends BaseResponse {
    private GiftOpenResponse.Data data;

    public static class Data{
        /**
         * Declared in one statement, but each is a separate boolean that defaults to false.
         */
        private boolean global_switch, proton_switch, room_switch;

        public boolean isGlobal_switch() {
            return global_switch;
        }

        public void setGlobal_switch(boolean global_switch) {
            this.global_switch = global_switch;
        }

        public boolean isProton_switch() {
            return proton_switch;
        }

        public void setProton_switch(boolean proton_switch) {
            this.proton_switch = proton_switch;
        }

        public boolean isRoom_switch() {
            return room_switch;
        }

        public void setRoom_switch(boolean room_switch) {
            this.room_switch = room_switch;
        }
    }

    public void setData(Data data){
        this.data = data;
    }

    public GiftOpenResponse.Data getData(){
        return data;
    }
}
