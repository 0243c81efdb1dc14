/*
 * Bundles a course's place in its hierarchy (top parent id, parent id, its own id and both names)
 * with a progress value, so it can travel between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor form a matched pair, and CREATOR lets the platform
 * rebuild instances from a parcel.
 */
package com.welriza.app.bean.course;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseTransPackage implements Parcelable{

	private int top_parent_id;//顶级id
	private int parent_id;//父级id
	private int id;//课程id
	private String parent_name;//父级课程名
	private String course_name;//课程名
	private int progress;//进度

	public int getTop_parent_id() {
		return top_parent_id;
	}

	public int getParent_id() {
		return parent_id;
	}

	public int getId() {
		return id;
	}

	public String getParent_name() {
		return parent_name;
	}

	public String getCourse_name() {
		// Returns an empty string instead of null so callers can use the name directly;
		// parent_name has no such guard.
		return course_name == null ? "" : course_name;
	}

	public int getProgress() {
		return progress;
	}

	public void setTop_parent_id(int top_parent_id) {
		this.top_parent_id = top_parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setParent_name(String parent_name) {
		this.parent_name = parent_name;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here (four ints, then course_name, then parent_name) must match the read
		// order in the Parcel constructor exactly. Swapping any two entries silently shifts values
		// into the wrong fields.
		dest.writeInt(top_parent_id);
		dest.writeInt(parent_id);
		dest.writeInt(id);
		dest.writeInt(progress);
		dest.writeString(course_name);
		dest.writeString(parent_name);
	}

	/**
	 * Android looks this field up by name when unparceling, so it must stay public, static and
	 * named CREATOR.
	 */
	public static final Creator<CourseTransPackage> CREATOR = new Creator<CourseTransPackage>() {
		@Override
		public CourseTransPackage createFromParcel(Parcel source) {
			return new CourseTransPackage(source);
		}

		@Override
		public CourseTransPackage[] newArray(int size) {
			return new CourseTransPackage[size];
		}
	};

	/**
	 * Needed alongside the Parcel constructor so code can build an instance and fill it through
	 * the setters.
	 */
	public CourseTransPackage(){

	}

	public CourseTransPackage(Parcel source){
		top_parent_id = source.readInt();
		parent_id = source.readInt();
		id = source.readInt();
		progress = source.readInt();
		course_name = source.readString();
		parent_name = source.readString();
	}

}
