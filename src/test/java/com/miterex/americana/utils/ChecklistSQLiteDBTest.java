/*
 * Exercises ChecklistSQLiteDB under Robolectric: an empty store lists nothing, added items get ids
 * 1 and 2 in insert order, and deleting id 1 leaves only the second row.
 */
package com.miterex.americana.utils;

import static org.junit.Assert.assertEquals;

import com.miterex.americana.data.sqliteData.ChecklistItemsData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The local checklist store, which no screen calls. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistSQLiteDBTest {

    /**
     * Joining id and name as "id:name" lets one list equality check ids, names and order together.
     */
    private static List<String> rows(ChecklistSQLiteDB db) {
        List<String> rows = new ArrayList<>();
        for (ChecklistItemsData item : db.listItems()) {
            rows.add(item.getId() + ":" + item.getItemName());
        }
        return rows;
    }

    @Test
    public void itemsAreAddedListedAndDeleted() {
        ChecklistSQLiteDB db = new ChecklistSQLiteDB(RuntimeEnvironment.getApplication());
        assertEquals(List.of(), rows(db));
        // The 0 passed as id is not kept; the assertion below expects ids 1 and 2 from the store.
        db.addChecklistItem(new ChecklistItemsData(0, "Milk"));
        db.addChecklistItem(new ChecklistItemsData(0, "Bread"));
        assertEquals(List.of("1:Milk", "2:Bread"), rows(db));

        db.deleteChecklistItem(1);
        // a second helper on the same database sees what the first one stored
        assertEquals(List.of("2:Bread"), rows(new ChecklistSQLiteDB(RuntimeEnvironment.getApplication())));
    }
}
