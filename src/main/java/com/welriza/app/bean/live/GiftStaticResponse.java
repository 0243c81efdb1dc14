/*
 * Extends BaseResponse with a statistics block of named counts, and getNum looks up a count by its
 * name.
 */
package com.welriza.app.bean.live;

import java.io.Serializable;
import java.util.List;

import base.BaseResponse;

public class GiftStaticResponse extends BaseResponse {
    private Static data;

    public static class Item implements Serializable {
        private String code;
        private String name;
        private int num;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }
    }

    public static class Static {
        private List<Item> statistics;

        public List<Item> getStatistics() {
            return statistics;
        }

        public void setStatistics(List<Item> statistics) {
            this.statistics = statistics;
        }
    }

    public void setData(Static data){
        this.data = data;
    }

    public Static getData(){
        return data;
    }
    //前端直接根据名称获取数量
    public int getNum(String name){
        for(int i=0;i<this.getData().getStatistics().size();i++){
            Item data=this.getData().getStatistics().get(i);
            if(data.getName().equals(name)){
                return data.getNum();
            }

        }
        return 0;
    }

}
