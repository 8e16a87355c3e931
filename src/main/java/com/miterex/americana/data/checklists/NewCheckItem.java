package com.miterex.americana.data.checklists;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of add_checklist_item. On success "message" is the created item; on failure it is an
 * array of error texts, so it is kept raw and turned into a ChecklistsItem only when it is an
 * object. This keeps a "response": false reply from failing to parse.
 */
public class NewCheckItem {

    @SerializedName("response")
    private boolean response;

    @SerializedName("message")
    private JsonElement message;

    /**
     * Parsed once from message, so every call returns the same instance (callers change it and
     * then add it to their list).
     */
    private transient ChecklistsItem newChecklistsItem;

    public boolean isResponse() {
        return response;
    }

    public void setResponse(boolean response) {
        this.response = response;
    }

    /**
     * The created item, or null when "message" is not an object.
     */
    public ChecklistsItem getNewChecklistsItem() {
        if (newChecklistsItem == null && message != null && message.isJsonObject()) {
            newChecklistsItem = new Gson().fromJson(message, ChecklistsItem.class);
        }
        return newChecklistsItem;
    }

    public void setNewChecklistsItem(ChecklistsItem newChecklistsItem) {
        this.newChecklistsItem = newChecklistsItem;
    }
}
