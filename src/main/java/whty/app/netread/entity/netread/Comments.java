package whty.app.netread.entity.netread;

import android.os.Parcel;
import android.os.Parcelable;

import whty.app.netread.base.BaseEntity;

/**
 * One element of a paper's comments. The app reads none of its fields, so none are kept. It is
 * Parcelable and Serializable because it travels inside a Dto.
 */
public class Comments extends BaseEntity implements Parcelable {

    public Comments() {
    }

    protected Comments(Parcel in) {
    }

    public static final Creator<Comments> CREATOR = new Creator<Comments>() {
        @Override
        public Comments createFromParcel(Parcel in) {
            return new Comments(in);
        }

        @Override
        public Comments[] newArray(int size) {
            return new Comments[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
