/*
 * Parcelable carrier for exercise navigation data passed between Android components: parent and
 * child ids, a title, a parent title and a question index. writeToParcel and the Parcel
 * constructor must agree exactly on order and type (int, int, String, int, String). CREATOR routes
 * incoming parcels to that constructor.
 */
package com.welriza.app.bean.exercise;

import android.os.Parcel;
import android.os.Parcelable;

public class ExerciseTransPackage implements Parcelable{

    private int parent_id;
    private int child_id;
    private String title;
    private int question_index;
    private String parentTitle;

    public int getChild_id() {
        return child_id;
    }

    public String getParentTitle() {
        return parentTitle;
    }

    public int getParent_id() {
        return parent_id;
    }

    public int getQuestion_index() {
        return question_index;
    }

    public String getTitle() {
        return title;
    }

    public void setChild_id(int child_id) {
        this.child_id = child_id;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public void setQuestion_index(int question_index) {
        this.question_index = question_index;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order defines the wire layout. Adding or reordering a field here without the same
     * change in the Parcel constructor makes every later value read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(parent_id);
        dest.writeInt(child_id);
        dest.writeString(title);
        dest.writeInt(question_index);
        dest.writeString(parentTitle);
    }

    /**
     * Lets callers build an empty package and fill it through setters before parceling.
     */
    public ExerciseTransPackage() {
    }

    /**
     * Reads back in the exact order writeToParcel wrote, so both methods must change together.
     */
    public ExerciseTransPackage(Parcel in) {
        parent_id = in.readInt();
        child_id = in.readInt();
        title = in.readString();
        question_index = in.readInt();
        parentTitle = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparceling. newArray
     * only allocates an array of nulls of the requested size.
     */
    public static final Creator<ExerciseTransPackage> CREATOR = new Creator<ExerciseTransPackage>() {
        @Override
        public ExerciseTransPackage createFromParcel(Parcel source) {
            return new ExerciseTransPackage(source);
        }

        @Override
        public ExerciseTransPackage[] newArray(int size) {
            return new ExerciseTransPackage[size];
        }
    };
}
