/*
 * Immutable story record that travels between screens as a Parcelable. The main constructor sets
 * all twelve fields, writeToParcel writes them in one fixed order, and the Parcel constructor
 * reads them back in that same order through the main constructor, so CREATOR rebuilds an object
 * with equal values. The getters only return the stored values.
 */
package garvidor.companyapp.training.Base_Partion.Main.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One story of the story viewer. type_file is 0 for an image and 1 for a video; time is the
 * seconds an image shows.
 */
public class Obj_Story implements Parcelable {
    /**
     * A new field needs the same position in the constructor's arguments, in writeToParcel and in
     * the Parcel constructor. Otherwise every later read shifts, and fields get wrong values or a
     * string is read where an int was written.
     */
    private final String uuid, imgPath, linkPath, target, actionUuid, description, text_btn, time, last_hours;
    private final int type_file, type_clickable, sort;

    public Obj_Story(String uuid, String imgPath, String linkPath, int type_file, int type_clickable, String target, String actionUuid, String description, String text_btn, String time, String last_hours, int sort) {
        this.uuid = uuid;
        this.imgPath = imgPath;
        this.linkPath = linkPath;
        this.type_file = type_file;
        this.type_clickable = type_clickable;
        this.target = target;
        this.actionUuid = actionUuid;
        this.description = description;
        this.text_btn = text_btn;
        this.time = time;
        this.last_hours = last_hours;
        this.sort = sort;
    }

    protected Obj_Story(Parcel in) {
        // Reads follow the write order: three strings (uuid, imgPath, linkPath), two ints
        // (type_file, type_clickable), six strings from target to last_hours, then the int sort.
        // The main constructor's argument order is exactly this sequence.
        this(in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt());
    }

    public static final Creator<Obj_Story> CREATOR = new Creator<Obj_Story>() {
        @Override
        public Obj_Story createFromParcel(Parcel in) {
            return new Obj_Story(in);
        }

        @Override
        public Obj_Story[] newArray(int size) {
            return new Obj_Story[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(imgPath);
        dest.writeString(linkPath);
        dest.writeInt(type_file);
        dest.writeInt(type_clickable);
        dest.writeString(target);
        dest.writeString(actionUuid);
        dest.writeString(description);
        dest.writeString(text_btn);
        dest.writeString(time);
        dest.writeString(last_hours);
        dest.writeInt(sort);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    public String getUuid() {
        return uuid;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getLinkPath() {
        return linkPath;
    }

    public int getType_file() {
        return type_file;
    }

    public int getType_clickable() {
        return type_clickable;
    }

    public String getTarget() {
        return target;
    }

    public String getActionUuid() {
        return actionUuid;
    }

    public String getDescription() {
        return description;
    }

    public String getText_btn() {
        return text_btn;
    }

    public String getTime() {
        return time;
    }

    public String getLast_hours() {
        return last_hours;
    }

    public int getSort() {
        return sort;
    }
}
