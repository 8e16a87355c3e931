package com.miterex.americana.data.checklists;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One checklist of the user with its items (JSON key "items").
 */
public class Checklist implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("user_id")
    private int userId;

    @SerializedName("items")
    private List<ChecklistsItem> checklistsItemList;

    /**
     * Must read in the order writeToParcel writes: id, name, userId, then the typed item list.
     */
    protected Checklist(Parcel in) {
        id = in.readInt();
        name = in.readString();
        userId = in.readInt();
        checklistsItemList = in.createTypedArrayList(ChecklistsItem.CREATOR);
    }

    public static final Creator<Checklist> CREATOR = new Creator<Checklist>() {
        @Override
        public Checklist createFromParcel(Parcel in) {
            return new Checklist(in);
        }

        @Override
        public Checklist[] newArray(int size) {
            return new Checklist[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Never null: a missing "items" key becomes an empty list, stored in the field, so callers
     * can add to and remove from the returned list.
     */
    public List<ChecklistsItem> getChecklistsItemList() {
        if (checklistsItemList == null) {
            checklistsItemList = new ArrayList<>();
        }
        return checklistsItemList;
    }

    public void setChecklistsItemList(List<ChecklistsItem> checklistsItemList) {
        this.checklistsItemList = checklistsItemList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(userId);
        dest.writeTypedList(checklistsItemList);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
