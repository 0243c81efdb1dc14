/*
 * Holds one reply attached to a video: the text, author name and avatar, ids linking it to the
 * video, the author and the reply it answers, a deleted flag and several timestamps. It is bound
 * from JSON by Gson and is the value type of the replies map in CourseVideoResponse.
 */
package com.welriza.app.bean.course;

import com.google.gson.annotations.SerializedName;

public class Reply {
	private String content;
	private String name;
	private String avatar;
	/**
	 * upated_at and updated_at are separate fields bound to separate JSON keys, each with its own
	 * getter and setter. Each is filled only by the key spelled exactly like it.
	 */
	private long upated_at;
	private int id;
	/**
	 * The SerializedName annotations here map snake_case JSON keys onto camelCase fields. Renaming the
	 * annotation value breaks binding.
	 */
	@SerializedName("video_id")
	private int videoId;
	private long modified_at;
	@SerializedName("user_id")
	private int userId;
	/**
	 * Kept as the raw int from the response; nothing here interprets its values.
	 */
	private int deleted;
	private long created_at;
	private long updated_at;
	/**
	 * Refers to the reply this one answers, by id. It stays at the int default of 0 when the JSON
	 * has no reply_to_id key.
	 */
	@SerializedName("reply_to_id")
	private int replyToId;

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public long getCreated_at() {
		return created_at;
	}

	public int getDeleted() {
		return deleted;
	}

	public int getId() {
		return id;
	}

	public long getModified_at() {
		return modified_at;
	}

	public String getName() {
		return name;
	}

	public int getReplyToId() {
		return replyToId;
	}

	public long getUpated_at() {
		return upated_at;
	}

	public long getUpdated_at() {
		return updated_at;
	}

	public int getUserId() {
		return userId;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setModified_at(long modified_at) {
		this.modified_at = modified_at;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReplyToId(int replyToId) {
		this.replyToId = replyToId;
	}

	public void setUpated_at(long upated_at) {
		this.upated_at = upated_at;
	}

	public void setUpdated_at(long updated_at) {
		this.updated_at = updated_at;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}
}
