/*
 * Describes one course video returned alongside the BaseResponse fields and bound from JSON by
 * Gson. It holds the title and description, the position among neighbouring items, vote and
 * collect counts with the user's own flags, player identifiers, the list of playable URLs, and
 * replies keyed by integer. Fields without SerializedName bind to the JSON key spelled exactly
 * like the field. getVideoUrlList is the only getter with logic: it labels and filters the URL
 * list before returning it.
 */
package com.welriza.app.bean.course;

import com.welriza.app.videoplayer.baseplayer.VideoUrl;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import base.BaseResponse;

public class CourseVideoResponse extends BaseResponse {
	private String title;//标题
	private String desp;//描述
	private int current;//当前数
	private int before;//前面第几个
	private int next;//后面第几个
	private int top;//赞
	private int step;//踩
	private int interesting;

	/**
	 * SerializedName binds the snake_case JSON key to this camelCase field.
	 */
	@SerializedName("self_interesting")
	private int selfInteresting;
	@SerializedName("self_top")
	private int selfTop;//自己是否赞过
	@SerializedName("self_collect")
	private int selfCollect;//自己是否收藏过
	@SerializedName("self_step")
	private int selfStep;//自己是否踩过

	private int last;//最后一个

	private String tx_video_id;// 视频的id
	private String vid;
	private String playcode;//播放码
	/**
	 * Filled from the JSON key tx_playcode, not from a key matching the field name.
	 */
	@SerializedName("tx_playcode")
	private List<VideoUrl> videoUrlList;// 视频的 url list

	/**
	 * Bound from video_id. The vid and tx_video_id strings come from their own keys and are not
	 * tied to this value.
	 */
	@SerializedName("video_id")
	private int videoId;

	private int total_pages;

	private int diffcult;
	/**
	 * Returned as stored, so it is null when the response carried no replies.
	 */
	private Map<Integer,Reply> replies;

	public int getBefore() {
		return before;
	}

	public int getCurrent() {
		return current;
	}

	public String getDesp() {
		return desp;
	}

	public int getDiffcult() {
		return diffcult;
	}

	public int getInteresting() {
		return interesting;
	}

	public int getLast() {
		return last;
	}

	public int getNext() {
		return next;
	}

	public String getPlaycode() {
		return playcode;
	}

	public Map<Integer, Reply> getReplies() {
		return replies;
	}

	public int getSelfCollect() {
		return selfCollect;
	}

	public int getSelfInteresting() {
		return selfInteresting;
	}

	public int getSelfStep() {
		return selfStep;
	}

	public int getSelfTop() {
		return selfTop;
	}

	public int getStep() {
		return step;
	}

	public String getTitle() {
		return title;
	}

	public int getTop() {
		return top;
	}

	public int getTotal_pages() {
		return total_pages;
	}

	public String getTx_video_id() {
		return tx_video_id;
	}

	public String getVid() {
		return vid;
	}

	public int getVideoId() {
		return videoId;
	}

	// Names each definition by level; unknown definitions are dropped from the list
	public List<VideoUrl> getVideoUrlList() {
		// A null list and an empty list both fall through to the immutable empty list returned
		// below.
		if(videoUrlList != null && videoUrlList.size() != 0){
			// With exactly one entry, its definition is ignored and it always gets the same fixed
			// label.
			if (this.videoUrlList.size() == 1) {
				videoUrlList.get(0).setName("\u539f\u753b");
			} else {
				// The iterator's own remove is used so entries can be dropped during the loop
				// without a ConcurrentModificationException. This requires the stored list to be
				// mutable.
				Iterator<VideoUrl> it = videoUrlList.iterator();
				while (it.hasNext()){
					VideoUrl videoUrl = it.next();
					// For example, entries with definitions 10, 30 and 40 leave two labelled
					// entries, and the entry with 40 is dropped.
					switch (videoUrl.getDefinition()) {
						case 10:
							videoUrl.setName("\u6d41\u7545");
							break;
						case 20:
							videoUrl.setName("\u6807\u6e05");
							break;
						case 30:
							videoUrl.setName("\u9ad8\u6e05");
							break;
						default:
							// Removal changes the stored list itself, so later calls see the
							// already filtered list and the dropped entries cannot be recovered.
							it.remove();
					}
				}

			}
		}else {
			return Collections.EMPTY_LIST;
		}
		return videoUrlList;
	}

	public void setBefore(int before) {
		this.before = before;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public void setDesp(String desp) {
		this.desp = desp;
	}

	public void setDiffcult(int diffcult) {
		this.diffcult = diffcult;
	}

	public void setInteresting(int interesting) {
		this.interesting = interesting;
	}

	public void setLast(int last) {
		this.last = last;
	}

	public void setNext(int next) {
		this.next = next;
	}

	public void setPlaycode(String playcode) {
		this.playcode = playcode;
	}

	public void setReplies(Map<Integer, Reply> replies) {
		this.replies = replies;
	}

	public void setSelfCollect(int selfCollect) {
		this.selfCollect = selfCollect;
	}

	public void setSelfInteresting(int selfInteresting) {
		this.selfInteresting = selfInteresting;
	}

	public void setSelfStep(int selfStep) {
		this.selfStep = selfStep;
	}

	public void setSelfTop(int selfTop) {
		this.selfTop = selfTop;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setTotal_pages(int total_pages) {
		this.total_pages = total_pages;
	}

	public void setTx_video_id(String tx_video_id) {
		this.tx_video_id = tx_video_id;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public void setVideoUrlList(List<VideoUrl> videoUrlList) {
		this.videoUrlList = videoUrlList;
	}
}
