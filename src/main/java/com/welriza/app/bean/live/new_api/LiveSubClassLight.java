/*
 * Describes one live session, with times in epoch seconds, prices and booking data, and derives
 * two display codes from them against the current clock. getAppointment decides whether a free
 * session can still be booked, and getState sorts the session into upcoming, live, past or
 * expired. getState also writes overTimeInterval as a side effect, and only on the paths that
 * return 3. Any earlier value stays in place otherwise, so read that field only right after a call
 * that returned 3.
 */
package com.welriza.app.bean.live.new_api;

import android.text.TextUtils;

import java.io.Serializable;

public class LiveSubClassLight implements Serializable {

	/**
	 * Epoch seconds, compared with System.currentTimeMillis()/1000 in both getAppointment and
	 * getState.
	 */
	private long begin_at;
	private String booked_mobile;
	private String cover;
	private long charge_at;
	private String class_id;
	private String class_subject;
	/**
	 * Epoch seconds; getState treats it as a cutoff only when it is greater than 0.
	 */
	private long deadline_at;
	private String desp;
	private long end_at;
	private int goods_type;
	private int group_price;
	private boolean isBuy;
	private int price;
	private String subclass_id;

	private int online;
	private String subject;
	private String teachers;
	private int sub_index; //课次
	private int subclass_count;

	/**
	 * 超时课程的时间区间（毫秒）
	 */
	public long[] overTimeInterval;
	public int goodsType;
	/**
	 * Returns -1 when the session is paid or starts within 30 minutes, 0 when it is free and
	 * booked_mobile is null or empty, and 1 otherwise. Example: with begin_at at now + 1000, the
	 * result is -1, because 1000 is below 30*60 = 1800.
	 */
	public int getAppointment(){
		long now=System.currentTimeMillis()/1000;
		long beginAt = Long.valueOf(begin_at);
		//收费课程 或是 距开始不足30分钟
		if(price!=0 || beginAt <= now + 30*60){
			return -1;
		}else{
			if (TextUtils.isEmpty(booked_mobile) ){
				return 0; //未预约
			}
			return 1;
		}
	}
	/**
	 * Returns 0 while now is more than 30 minutes before begin_at. It returns 1 inside the window
	 * from begin_at - 1800 to end_at + 1800, both ends inclusive. After that it returns 3 under
	 * the two deadline rules below, and 2 in every other case. Example: begin_at 10000, end_at
	 * 13600 and now 15000 give 1, since 15000 <= 15400.
	 */
	public int getState(){
		long now=System.currentTimeMillis()/1000;
		if(now<begin_at-30*60)return 0;//即将开始
		if(begin_at-30*60<=now&&now<=end_at+30*60){
			return 1;//直播中
		}
		//接下来都是now > end_at + 30*60的情况；
		if(price==0&&deadline_at > 0 && now > deadline_at){
			overTimeInterval = new long[] {end_at * 1000, deadline_at * 1000};
			return 3;
		}
		// Paid sessions reach 3 only when isBuy is set. A paid session that was not bought falls
		// through to 2, even when its deadline has passed.
		if(isBuy&&(deadline_at > 0 && deadline_at > 0 && now > deadline_at)){
			// The interval starts at the later of end_at and charge_at. Example: end_at 1000,
			// charge_at 1500 and deadline_at 2000 give {1500000, 2000000}.
			overTimeInterval=new long[]{Math.max(end_at,charge_at)*1000, deadline_at * 1000};
			return 3;
		}
		return 2;//历史

	}

	public long getBegin_at() {
		return begin_at;
	}

	public String getBooked_mobile() {
		return booked_mobile;
	}

	public long getCharge_at() {
		return charge_at;
	}

	public String getClass_id() {
		return class_id;
	}

	public String getClass_subject() {
		return class_subject;
	}

	public String getCover() {
		return cover;
	}

	public long getDeadline_at() {
		return deadline_at;
	}

	public String getDesp() {
		return desp;
	}

	public long getEnd_at() {
		return end_at;
	}

	public int getGoods_type() {
		return goods_type;
	}

	public int getGroup_price() {
		return group_price;
	}

	public int getOnline() {
		return online;
	}

	public int getPrice() {
		return price;
	}

	public int getSub_index() {
		return sub_index;
	}

	public int getSubclass_count() {
		return subclass_count;
	}

	public String getSubclass_id() {
		return subclass_id;
	}

	public String getSubject() {
		return subject;
	}

	public String getTeachers() {
		return teachers;
	}

	public boolean isBuy() {
		return isBuy;
	}

	public void setBegin_at(long begin_at) {
		this.begin_at = begin_at;
	}

	public void setBooked_mobile(String booked_mobile) {
		this.booked_mobile = booked_mobile;
	}

	public void setBuy(boolean buy) {
		isBuy = buy;
	}

	public void setCharge_at(long charge_at) {
		this.charge_at = charge_at;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	public void setClass_subject(String class_subject) {
		this.class_subject = class_subject;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setDeadline_at(long deadline_at) {
		this.deadline_at = deadline_at;
	}

	public void setDesp(String desp) {
		this.desp = desp;
	}

	public void setEnd_at(long end_at) {
		this.end_at = end_at;
	}

	public void setGoods_type(int goods_type) {
		this.goods_type = goods_type;
	}

	public void setGroup_price(int group_price) {
		this.group_price = group_price;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setSub_index(int sub_index) {
		this.sub_index = sub_index;
	}

	public void setSubclass_count(int subclass_count) {
		this.subclass_count = subclass_count;
	}

	public void setSubclass_id(String subclass_id) {
		this.subclass_id = subclass_id;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setTeachers(String teachers) {
		this.teachers = teachers;
	}
}
