/*
 * Response model listing photo movie categories. Each Category can pass between Android components
 * in a Parcel, which is written and read field by field in one fixed order.
 */
package com.aldatro.video.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.base.basemodule.model.BaseResponse;

import java.util.List;

public class PhotoMovieCategoryBean extends BaseResponse {

    public List<Category> data;

    public static class Category implements Parcelable {

        public String id;
        public int order;
        public int category;
        public String local;
        public String title;
        public String type;
        public boolean disabled;
        public boolean android;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable requires this public static CREATOR. It rebuilds a Category through the
         * protected Parcel constructor and allocates typed arrays.
         */
        public static final Creator<Category> CREATOR = new Creator<Category>() {
            @Override
            public Category createFromParcel(Parcel in) {
                return new Category(in);
            }

            @Override
            public Category[] newArray(int size) {
                return new Category[size];
            }
        };

        /**
         * Fills an existing object, reading in the same order that writeToParcel writes. Any
         * change to the field order must be made in all three places, or every later field is read
         * into the wrong slot.
         */
        public void readFromParcel(Parcel source) {
            this.id = source.readString();
            this.order = source.readInt();
            this.category = source.readInt();
            this.local = source.readString();
            this.title = source.readString();
            this.type = source.readString();
            // Booleans travel as one byte, 1 for true and 0 for false; any non-zero byte reads
            // back as true.
            this.disabled = source.readByte() != 0;
            this.android = source.readByte() != 0;
        }

        public Category() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeInt(this.order);
            dest.writeInt(this.category);
            dest.writeString(this.local);
            dest.writeString(this.title);
            dest.writeString(this.type);
            dest.writeByte(this.disabled ? (byte) 1 : (byte) 0);
            dest.writeByte(this.android ? (byte) 1 : (byte) 0);
        }

        /**
         * Mirrors readFromParcel step for step; a read out of order would shift every field after
         * it.
         */
        protected Category(Parcel in) {
            this.id = in.readString();
            this.order = in.readInt();
            this.category = in.readInt();
            this.local = in.readString();
            this.title = in.readString();
            this.type = in.readString();
            this.disabled = in.readByte() != 0;
            this.android = in.readByte() != 0;
        }
    }
}
