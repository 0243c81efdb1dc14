/*
 * Carries what saving video progress returns: achievements reached, awards, ids of skills that can
 * now be learned, and skills finished. Each getter returns its field as stored, so any of them is
 * null when the response lacked that field.
 */
package com.welriza.app.bean.course;

import com.welriza.app.bean.Award;

import java.util.List;

import base.BaseResponse;

public class SaveVideoProgressRes extends BaseResponse{

	private List<Achieve> achievements;
	private List<Award> awards;
	private int[] can_learn_skills;
	private List<FinishedSkill> finished_skills;

	public SaveVideoProgressRes(){

	}

	/**
	 * Pairs the achievement state at this point (current) with the following one (next); both use
	 * the Current shape.
	 */
	public static class Achieve {
		public Current current;
		public Current next;
	}

	/**
	 * The shared shape for both halves of an Achieve. Its need and next values are plain ints kept
	 * as received.
	 */
	public static class Current {
		public int achievement_id;
		public int type;
		public String title;
		public String description;
		public String explain;
		public int need;
		public int next;
	}

	/**
	 * One finished skill, given as an id and its display text.
	 */
	public static class FinishedSkill {
		public int id;
		public String text;
	}

	public List<Achieve> getAchievements() {
		return achievements;
	}

	public List<Award> getAwards() {
		return awards;
	}

	public int[] getCan_learn_skills() {
		return can_learn_skills;
	}

	public List<FinishedSkill> getFinished_skills() {
		return finished_skills;
	}

	public void setAchievements(List<Achieve> achievements) {
		this.achievements = achievements;
	}

	public void setAwards(List<Award> awards) {
		this.awards = awards;
	}

	public void setCan_learn_skills(int[] can_learn_skills) {
		this.can_learn_skills = can_learn_skills;
	}

	public void setFinished_skills(List<FinishedSkill> finished_skills) {
		this.finished_skills = finished_skills;
	}
}
