/*
 * Parcelable model of one checklist item. Gson fills it by the serialized names, and the Parcel
 * constructor and writeToParcel carry it between Android components as four values in a fixed
 * order. Only getChecked changes what it returns, mapping null to "0".
 */
package com.miterex.americana.data.checklists;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One item of a checklist. "checked" is "1" for checked and "0" for unchecked.
 */
public class ChecklistsItem implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("checklist_id")
    private int checklistId;

    @SerializedName("name")
    private String name;

    /**
     * Kept as the raw string, possibly null. A parcel round trip keeps null because writeString
     * and readString carry it through, and the "0" default is applied only on read.
     */
    @SerializedName("checked")
    private String checked;

    /**
     * Must read in the order writeToParcel writes: id, checklistId, name, checked.
     */
    protected ChecklistsItem(Parcel in) {
        id = in.readInt();
        checklistId = in.readInt();
        name = in.readString();
        checked = in.readString();
    }

    public static final Creator<ChecklistsItem> CREATOR = new Creator<ChecklistsItem>() {
        @Override
        public ChecklistsItem createFromParcel(Parcel in) {
            return new ChecklistsItem(in);
        }

        @Override
        public ChecklistsItem[] newArray(int size) {
            return new ChecklistsItem[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChecklistId() {
        return checklistId;
    }

    public void setChecklistId(int checklistId) {
        this.checklistId = checklistId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * "1" or "0"; a missing value reads as "0" (unchecked).
     */
    public String getChecked() {
        // Example: an item parsed without a "checked" key stores null, so this returns "0"; a
        // stored "1" is returned unchanged.
        return checked == null ? "0" : checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order or to the field list must be mirrored in the Parcel
        // constructor, or every field after the change reads the wrong value.
        dest.writeInt(id);
        dest.writeInt(checklistId);
        dest.writeString(name);
        dest.writeString(checked);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
