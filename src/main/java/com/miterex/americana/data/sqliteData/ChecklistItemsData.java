/*
 * Plain holder for one local checklist row: an int id and an item name, both set in the
 * constructor and changeable through the setters, with no checks.
 */
package com.miterex.americana.data.sqliteData;

/**
 * One row of the local checklist table.
 */
public class ChecklistItemsData {

    private int id;
    private String itemName;

    public ChecklistItemsData(int id, String itemName) {
        this.id = id;
        this.itemName = itemName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
