/*
 * Extends BaseResponse with a list of ranking items, each carrying rank, user id, nickname, head
 * icon, proton and room id as strings. There is no logic beyond getters and setters. Because rank
 * and proton are strings, numeric ordering or arithmetic needs parsing by the caller. getData
 * returns null when nothing was set.
 */
package com.welriza.app.bean.live;

import java.util.List;

import base.BaseResponse;

public class GiftRankingResponse extends BaseResponse {
    /**
     * Stored and returned by reference; setData does not copy the list it receives.
     */
    private List<Item>data;

    public static class Item{
        private String rank;
        private String user_id;
        private String nickname;
        private String head_icon;
        private String proton;
        private String room_id;

        public String getHead_icon() {
            return head_icon;
        }

        public void setHead_icon(String head_icon) {
            this.head_icon = head_icon;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getProton() {
            return proton;
        }

        public void setProton(String proton) {
            this.proton = proton;
        }

        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }

    public void setData(List<Item> data){
        this.data=data;
    }

    public List<Item> getData(){
        return data;
    }

}
