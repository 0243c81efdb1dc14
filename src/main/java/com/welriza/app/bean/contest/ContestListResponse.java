/*
 * Paged contest list: items holds one page, and the public fields describe paging and the server
 * time.
 */
package com.welriza.app.bean.contest;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import base.BaseResponse;

public class ContestListResponse extends BaseResponse {

    /**
     * Kept private and read through getItems, unlike the public paging fields below, so the
     * null-to-empty rule always applies to reads.
     */
    private List<Item> items;
    public void setItems(List<Item> items) {
        this.items = items;
    }
    /**
     * A null items field comes back as an immutable empty list.
     */
    public List<Item> getItems() { return items==null? Collections.<Item>emptyList():items; }

    /**
     * 当前页
     */
    public int current;

    /**
     * 总页数
     */
    public int total_pages;

    /**
     * 上一页，0表示没有上一页
     */
    public int before;
    /**
     * 下一页，0表示没有下一页
     */
    public int next;

    /**
     * 最后一页
     */
    public int last;

    /**
     * 当前时间戳
     */
    public long current_time;

    /**
     * A non-static inner class, so creating one directly needs an enclosing ContestListResponse
     * instance, unlike the static nested classes in the other contest responses.
     */
    public class Item implements Serializable {
        /**
         * 考试简介
         */
        public String brief;
        /**
         * 题目答案上传数量限制
         */
        public int answer_limit;
        /**
         * 考试开始时间
         */
        public long start_at;

        public int id;
        /**
         * 考试时长，单位秒
         */
        public int exam_time;
        /**
         * 考试题型 1-图片型
         */
        public int exam_type;
        /**
         * 提交数量
         */
        public int answer_num;
        /**
         * 考试发布时间
         */
        public long release_at;
        /**
         * 考试上线时间
         */
        public long online_at;
        /**
         * 考试名字
         */
        public String title;
        /**
         * 考试结束时间
         */
        public long end_at;
        /**
         * 考试下线时间
         */
        public long offline_at;
    }
}
