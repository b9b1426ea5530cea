/*
 * Robolectric tests of the BooksDatabase singleton. They check that a fresh file is built up to
 * version 24, older files migrate with their rows, and write helpers report row ids and counts.
 * They also check that batches roll back whole and rows survive Destroy. tearDown calls Destroy
 * after every test, so each getInstance opens a new instance.
 */
package com.fenneLin.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BooksDatabaseTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		BooksDatabase.Destroy();
	}

	private static boolean hasColumn(BooksDatabase db, String table, String column) {
		CursorWrapper c = db.query("PRAGMA table_info(" + table + ")", null);
		try {
			while (c.moveToNext()) {
				if (column.equals(c.optString(1, null))) return true;
			}
			return false;
		} finally {
			c.close();
		}
	}

	/**
	 * Reads the first column of the first row, so sql must be a single-value query such as a
	 * count.
	 */
	private static int count(BooksDatabase db, String sql) {
		CursorWrapper c = db.query(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private static ContentValues shelf(long id, String name) {
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("name", name);
		return cv;
	}

	@Test
	public void newFileRunsTheWholeChainToVersion24() {
		BooksDatabase db = BooksDatabase.getInstance(ctx);
		assertEquals(24, db.getDatabase().getVersion());
		assertTrue(hasColumn(db, "Books", "current_chapter"));
		assertTrue(hasColumn(db, "Books", "top"));
		assertTrue(hasColumn(db, "Books", "first_read"));
		assertTrue(hasColumn(db, "BookMarks", "forceencode"));
		assertTrue(hasColumn(db, "BookRemarks", "page_begin_offset"));
		assertTrue(hasColumn(db, "ChapterClickCache", "userphone"));
		assertTrue(hasColumn(db, "WelfareBooks", "format"));
		for (String t : Arrays.asList("RechargeRecords", "UserCreditsCache", "TaskCache",
				"VerifyCodeAndErrorCache", "PagesClickCache", "ReadTimeCache")) {
			assertEquals(t, 1, count(db, "SELECT count(*) FROM sqlite_master WHERE name='" + t + "'"));
		}
	}

	@Test
	public void writesReadBackAndNullGivesTheDefault() {
		BooksDatabase db = BooksDatabase.getInstance(ctx);
		// Trace: row 1 goes in, and id 2 with the same name is refused. Replace with id 3 removes
		// row 1. Rows 4 and 5 go in, and the replace of 6 named b removes row 4. Rows 8 and 9
		// arrive and row 5 is deleted, leaving 3, 6, 8 and 9.
		assertEquals(1, db.insert("BookShelves", shelf(1, "a")));
		assertEquals(-1, db.insert("BookShelves", shelf(2, "a")));
		db.replace("BookShelves", shelf(3, "a"));
		ContentValues idx = new ContentValues();
		idx.put("idx", 7);
		assertEquals(1, db.update("BookShelves", idx, "id=?", new String[] {"3"}));
		assertEquals(Arrays.asList(4L, 5L), db.batchInsert("BookShelves", Arrays.asList(shelf(4, "b"), shelf(5, "c"))));
		assertEquals(Arrays.asList(6L), db.batchReplace("BookShelves", Arrays.asList(shelf(6, "b"))));
		db.execSQL("INSERT INTO BookShelves(id, name) VALUES (8, 'd')");
		db.execSQL(Arrays.asList("INSERT INTO BookShelves(id, name) VALUES (9, 'e')", "UPDATE BookShelves SET visible=0 WHERE id=9"));
		assertEquals(1, db.delete("BookShelves", "id=?", new String[] {"5"}));
		// An empty batch inserts nothing and gives null rather than an empty list.
		assertNull(db.batchInsert("BookShelves", new ArrayList()));

		CursorWrapper c = db.query("SELECT id, name, idx, visible FROM BookShelves ORDER BY id", null);
		assertEquals(4, c.getCount());
		c.moveToFirst();
		assertEquals(3, c.getInt(0));
		assertEquals(7, c.optInt(2, -1));
		c.moveToNext();
		assertEquals(6, c.getLong(0));
		assertEquals("b", c.optString(1, null));
		// Row 6 never got an idx, so each opt getter returns its default for the null column.
		assertEquals(-1, c.optInt(2, -1));
		assertEquals(-2L, c.optLong(2, -2L));
		assertNull(c.optBlob(2, null));
		c.moveToLast();
		// Row 9's visible was set to 0, so the stored 0 wins over the default 1.
		assertEquals(0, c.optShort(3, (short) 1));
		c.close();
	}

	@Test
	public void failingBatchIsRolledBackWhole() {
		BooksDatabase db = BooksDatabase.getInstance(ctx);
		List batch = new ArrayList();
		batch.add(shelf(1, "a"));
		// The element that is not ContentValues makes each batch fail after its first row, which
		// must then be undone.
		batch.add("not a row");
		assertNull(db.batchInsert("BookShelves", batch));
		assertNull(db.batchReplace("BookShelves", batch));
		// Whether or not execSQL throws, its first insert must not remain once the second
		// statement names a missing table.
		try {
			db.execSQL(Arrays.asList("INSERT INTO BookShelves(id, name) VALUES (2, 'b')", "INSERT INTO Nowhere VALUES (1)"));
		} catch (SQLException expected) {
		}
		// Zero rows shows that all three batches were rolled back whole.
		assertEquals(0, count(db, "SELECT count(*) FROM BookShelves"));
	}

	@Test
	public void rowsOutliveDestroy() {
		// Rows live in the file, so a new instance after Destroy still sees them.
		BooksDatabase.getInstance(ctx).insert("BookShelves", shelf(1, "a"));
		BooksDatabase.Destroy();
		assertEquals(1, count(BooksDatabase.getInstance(ctx), "SELECT count(*) FROM BookShelves"));
	}

	@Test
	public void olderFileMigratesKeepingItsRows() {
		// Builds a version-20 book.db by hand: Books with only last_read, a bare BookMarks, and a
		// Dm189Records table.
		SQLiteDatabase old = ctx.openOrCreateDatabase("book.db", 0, null);
		old.execSQL("CREATE TABLE Books(id INTEGER PRIMARY KEY, last_read TEXT)");
		old.execSQL("CREATE TABLE BookMarks(id INTEGER PRIMARY KEY)");
		old.execSQL("CREATE TABLE Dm189Records(id INTEGER)");
		old.execSQL("INSERT INTO Books VALUES (1, '2020-01-01')");
		old.setVersion(20);
		old.close();

		BooksDatabase db = BooksDatabase.getInstance(ctx);
		assertEquals(24, db.getDatabase().getVersion());
		assertTrue(hasColumn(db, "BookMarks", "forceencode"));
		// The migration drops Dm189Records and carries last_read over into the new first_read
		// column.
		assertEquals(0, count(db, "SELECT count(*) FROM sqlite_master WHERE name='Dm189Records'"));
		CursorWrapper c = db.query("SELECT first_read FROM Books WHERE id=1", null);
		assertTrue(c.moveToFirst());
		assertEquals("2020-01-01", c.optString(0, null));
		c.close();
	}
}
