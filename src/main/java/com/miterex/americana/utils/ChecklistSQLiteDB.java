/*
 * Stores checklist items in a local SQLite database through SQLiteOpenHelper, which creates the
 * tables on first open and replaces them when the version is raised. The item methods read, insert
 * and delete rows in the checklist table only; the category table is created next to it. Each row
 * pairs an integer id with an item name and maps to a ChecklistItemsData object.
 */
package com.miterex.americana.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miterex.americana.data.sqliteData.ChecklistItemsData;

import java.util.ArrayList;
import java.util.List;

public class ChecklistSQLiteDB extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "checklist_item";
    private static final String CHECKLIST_TABLE_NAME = "checklist";
    private static final String CATEGORY_TABLE_NAME = "category";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ITEM_NAME = "item_name";
    private static final String COLUMN_CAT_ID = "cat_id";
    private static final String COLUMN_CAT_NAME = "cat_name";
    /**
     * An INTEGER PRIMARY KEY column aliases SQLite's rowid, so an insert that omits _id gets the
     * next id automatically.
     */
    private static final String CREATE_CHECKLIST_TABLE =
            "CREATE TABLE IF NOT EXISTS " + CHECKLIST_TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY," + COLUMN_ITEM_NAME
                    + " TEXT )";
    private static final String CREATE_CATEGORY_TABLE =
            "CREATE TABLE IF NOT EXISTS " + CATEGORY_TABLE_NAME + "("
                    + COLUMN_CAT_ID + " INTEGER PRIMARY KEY," + COLUMN_CAT_NAME
                    + " TEXT )";

    public ChecklistSQLiteDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_CHECKLIST_TABLE);
            db.execSQL(CREATE_CATEGORY_TABLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping both tables discards every saved item. Since DATABASE_VERSION is 1, this runs
        // only after that constant is raised.
        db.execSQL("DROP TABLE IF EXISTS " + CHECKLIST_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CATEGORY_TABLE_NAME);
        onCreate(db);
    }

    public List<ChecklistItemsData> listItems() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<ChecklistItemsData> items = new ArrayList<ChecklistItemsData>();
        // select * returns columns in CREATE order, so index 0 is _id and index 1 is item_name.
        // The positional reads below depend on that order.
        String selectQuery = "select * from " + CHECKLIST_TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);

        // On an empty table, moveToFirst returns false and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                int id = Integer.parseInt(cursor.getString(0));
                String itemName = cursor.getString(1);
                items.add(new ChecklistItemsData(id, itemName));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    public void addChecklistItem(ChecklistItemsData item) {
        ContentValues values = new ContentValues();
        // Only the name is set, so SQLite assigns the id. insert returns -1 on failure, and that
        // value is not checked here.
        values.put(COLUMN_ITEM_NAME, item.getItemName());
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(CHECKLIST_TABLE_NAME, null, values);
        // Closing here means the next call has to reopen the database.
        db.close();
    }

    public void deleteChecklistItem(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is bound as a ? argument. An id that matches no row deletes nothing and raises no
        // error.
        db.delete(CHECKLIST_TABLE_NAME, COLUMN_ID + " =?", new String[] { String.valueOf(id) });
    }
}
