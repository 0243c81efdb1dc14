/*
 * Holds one search hit for a session, with flat session fields plus the parent class id and name.
 * The getters for desp, subject and class_subject substitute a fixed Chinese placeholder when the
 * value is null or blank, and otherwise trim it. The trimmed value is written back into the field,
 * so the first call changes what later getters and serialization see.
 */
package com.welriza.app.bean.live.new_api;

import java.io.Serializable;

public class LiveSubClassSearchItem implements Serializable {

	private long begin_at;
	private String booked_mobile;
	private int count;
	private String cover;
	private String desp;
	private long end_at;
	private int online;
	private int price;
	private int sub_index;
	private String subclass_id;
	private String subject;
	private String subject_type;
	private String teachers;
	private String type;
	private String class_id;//大课id
	private String class_subject;//大课名称

	public long getBegin_at() {
		return begin_at;
	}

	public String getBooked_mobile() {
		return booked_mobile;
	}

	public int getCount() {
		return count;
	}

	public String getCover() {
		return cover;
	}

	/**
	 * Both null and whitespace-only text give the placeholder, meaning no description yet. The
	 * assignment inside equals runs before the comparison, so a blank value is stored as an empty
	 * string, and "  intro " is stored and returned as "intro".
	 */
	public String getDesp() {if (desp==null){
		return "该课程还没有描述";}
    else if ("".equals(desp=desp.trim())){
		return "该课程还没有描述";}
		return desp;
	}

	public long getEnd_at() {
		return end_at;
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

	public String getSubclass_id() {
		return subclass_id;
	}

	/**
	 * Follows the same null-or-blank rule as getDesp, here with a placeholder saying the course
	 * has no name yet.
	 */
	public String getSubject() { if (subject==null){
		return "该课程还没有名称";}
		else if ("".equals(subject=subject.trim())){
			return "该课程还没有名称";}
		return subject;
	}

	public String getSubject_type() {
		return subject_type;
	}

	public String getTeachers() {
		return teachers;
	}

	public String getType() {
		return type;
	}

	public void setBegin_at(long begin_at) {
		this.begin_at = begin_at;
	}

	public void setBooked_mobile(String booked_mobile) {
		this.booked_mobile = booked_mobile;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setDesp(String desp) {
		this.desp = desp;
	}

	public void setEnd_at(long end_at) {
		this.end_at = end_at;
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

	public void setSubclass_id(String subclass_id) {
		this.subclass_id = subclass_id;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setSubject_type(String subject_type) {
		this.subject_type = subject_type;
	}

	public void setTeachers(String teachers) {
		this.teachers = teachers;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	/**
	 * Applies the same trim-and-placeholder rule to the parent class name. class_id has no such
	 * fallback and returns null when unset.
	 */
	public String getClass_subject() {if (class_subject==null){
		return "所属大课还没有名称";}
		else if ("".equals(class_subject=class_subject.trim())){
			return "所属大课还没有名称";}
		return class_subject;
	}

	public void setClass_subject(String class_subject) {
		this.class_subject = class_subject;
	}
}
