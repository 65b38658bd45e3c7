/*
 * Tests DBAdapter's storage of Friend rows through insert, query, update and delete, with a fresh
 * adapter opened before each test and closed after it. Each test starts from an empty table, as
 * the first assertion of emptyResultIsNull requires.
 */
package com.rallavik.myzke.db;

import com.rallavik.myzke.im.Friend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    private DBAdapter db;

    @Before
    public void open() {
        db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void storesUpdatesAndDeletesFriends() {
        // insert returns the row id, which the single-row query, update and delete calls take.
        long first = db.insert(new Friend("1001", "13800000001", "http://img01.app.example/pic/avatar/1001.jpg"));
        long second = db.insert(new Friend("1002", "小李", ""));

        Friend[] all = db.queryAllData();
        // Rows come back in the order they were inserted, so all[0] is the first friend.
        assertEquals(2, all.length);
        assertEquals("1001 13800000001 http://img01.app.example/pic/avatar/1001.jpg",
                all[0].getUserId() + " " + all[0].getUserName() + " " + all[0].getPortraitUri());
        // queryOneData also returns an array; the one row is at [0].
        assertEquals("小李", db.queryOneData(second)[0].getUserName());

        // Update and delete return the number of rows changed, so deleteAllData answers 1 once
        // only one friend remains.
        assertEquals(1, db.updateOneData(second, new Friend("1002", "李四", "http://img01.app.example/pic/0.jpg")));
        Friend updated = db.queryOneData(second)[0];
        assertEquals("1002 李四 http://img01.app.example/pic/0.jpg",
                updated.getUserId() + " " + updated.getUserName() + " " + updated.getPortraitUri());

        assertEquals(1, db.deleteOneData(first));
        assertEquals("1002", db.queryAllData()[0].getUserId());
        assertEquals(1, db.deleteAllData());
    }

    @Test
    public void emptyResultIsNull() {
        // An empty result is null, not an empty array.
        assertNull(db.queryAllData());
        long id = db.insert(new Friend("1001", "13800000001", ""));
        // An id no row has also gives null.
        assertNull(db.queryOneData(id + 1));
        db.deleteAllData();
        assertNull(db.queryAllData());
    }
}
