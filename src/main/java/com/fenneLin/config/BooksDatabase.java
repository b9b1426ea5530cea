/*
 * Keeps one shared SQLite database, book.db, and brings its schema up to the current version
 * before anyone else can use it. The first getInstance call opens the file and runs migrate.
 * migrate reads the stored version and runs each upgrade step from that version onward in one
 * transaction. After that, callers go through synchronized wrappers for inserts, replaces,
 * updates, deletes, raw SQL and queries. Batch operations group their statements into a single
 * transaction, and query results come back wrapped in CursorWrapper. Destroy closes the handle so
 * that the next getInstance reopens the file and checks the schema again.
 */
package com.fenneLin.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Single shared handle to book.db, opened in the app's private storage. Writers are
 * synchronized on the instance, so their calls and batches run one at a time.
 */
public class BooksDatabase {

    /**
     * Target schema version stored in the database's user_version. Raising it needs a matching new
     * case in migrate that calls a new updateTablesN, or the new step never runs.
     */
    private static final int KCURRENTVERSION = 24;
    /**
     * Created lazily by getInstance and cleared by Destroy, both synchronized on the class, so at
     * most one open handle exists between those calls.
     */
    private static BooksDatabase sInstance = null;
    private final SQLiteDatabase iDatabase;

    /**
     * migrate runs before the constructor returns, so getInstance never hands out an instance
     * whose schema is older than KCURRENTVERSION.
     */
    private BooksDatabase(Context ctx) {
        iDatabase = ctx.openOrCreateDatabase("book.db", Context.MODE_PRIVATE, null);

        migrate();
    }

    /**
     * Closes the shared handle and forgets it. A later getInstance builds a fresh instance, and
     * its migrate call skips all steps if the file is already at the current version.
     */
    public static synchronized void Destroy() {
        if (sInstance != null) {
            sInstance.close();
            sInstance = null;
        }
    }

    private void close() {
        if (iDatabase != null) {
            iDatabase.close();
        }
    }

    /**
     * Builds the base tables and is called only from case 0, on a database that has never been
     * versioned. The later updateTablesN steps then add columns and tables on top of this layout,
     * so a new install ends with the same schema as an upgraded one.
     */
    private void createTables() {
        iDatabase.execSQL("CREATE TABLE IF NOT EXISTS BookShelves(" +
                "id INTEGER PRIMARY KEY," + "name TEXT UNIQUE NOT NULL," +
                "visible INTEGER DEFAULT 1," + "idx INTEGER)");
        // Defaults for last_read are stored as local-time text from SQLite's datetime(), not as
        // epoch numbers, and updateTables22 later copies this value into first_read.
        iDatabase.execSQL("CREATE TABLE IF NOT EXISTS Books(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," + "bid TEXT," +
                "book_name TEXT," + "file_path TEXT NOT NULL," +
                "bookshelf_id INTEGER NOT NULL," +
                "last_read DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))," +
                "chapter_count INTEGER,status TEXT," + "read_percentage DOUBLE," +
                "mapsize TEXT," + "wordcount TEXT," +
                "cover_path TEXT," + "cover_type INTEGER," +
                "intro TEXT," + "onlinetype INTEGER," +
                "file_type INTEGER," + "author TEXT," +
                "category TEXT," + "colorful_cover INTEGER DEFAULT -1," +
                "record_id INTEGER," + "update_version INTEGER," +
                "hasSyn INTEGER DEFAULT 0,"+
                "havenew INTEGER DEFAULT 0"+
                ")");
        iDatabase.execSQL("CREATE TABLE IF NOT EXISTS BookMarks(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "book_id INTEGER," + "percent DOUBLE," +
                "content TEXT," + "pos INTEGER," + "offset INTEGER," +
                "chapter_name TEXT," + "target_encode INTEGER DEFAULT 0," +
                "time DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))," +
                "content_pattern INTEGER," + "remove_err_break INTEGER DEFAULT 0," +
                "last_read INTEGER DEFAULT 0)");
        iDatabase.execSQL("CREATE TABLE IF NOT EXISTS WelfareBooks(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "welfare_title TEXT," + "welfare_version INTEGER," +
                "bid INTEGER," + "book_name TEXT," +
                "contents TEXT," + "status TEXT," +
                "category TEXT," + "author TEXT," +
                "intro TEXT," + "sub_title TEXT," +
                "cover_url TEXT," + "chapter_count INTEGER," +
                "click_count INTEGER," + "wordcount TEXT," +
                "content_type INTEGER," + "valid_day INTEGER," + "valid_value TEXT)");
        // Plain CREATE INDEX fails if the index already exists. That does not happen here because
        // this runs only on a version-0 database.
        iDatabase.execSQL("CREATE INDEX BookShelves_IdxIndex ON BookShelves (idx)");
        iDatabase.execSQL("CREATE INDEX Books_BookshelfIndex ON Books (bookshelf_id)");
        iDatabase.execSQL("CREATE INDEX BookMarks_BookIndex ON BookMarks (book_id)");
    }

    /**
     * Synchronized on the class, so two threads that call this at the same time cannot both open
     * the file and run migrate.
     */
    public static synchronized BooksDatabase getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new BooksDatabase(ctx);
        }
        return sInstance;
    }

    /**
     * Compares the stored version with KCURRENTVERSION and does nothing when it is equal or
     * higher. Otherwise it runs all missing steps in one transaction, so the schema and the
     * version number are committed together.
     */
    private void migrate() {
        int version = iDatabase.getVersion();

        if (version < KCURRENTVERSION) {
            iDatabase.beginTransaction();

            // The cases have no breaks, so execution falls through from the stored version to the
            // last step. For example, a database at version 20 runs updateTables20, 21, 22 and 23
            // and then becomes version 24, while version 0 runs createTables and every step.
            switch(version) {
            case 0:
                createTables();
            case 1:
                updateTables1();
            case 2:
                updateTables2();
            case 3:
                updateTables3();
            case 4:
                updateTables4();
            case 5:
                updateTables5();
            case 6:
                updateTables6();
            case 7:
                updateTables7();
            case 8:
                updateTables8();
            case 9:
                updateTables9();
            case 10:
                updateTables10();
            case 11:
                updateTables11();
            case 12:
                updateTables12();
            case 13:
                updateTables13();
            case 14:
                updateTables14();
            case 15:
                updateTables15();
            case 16:
                updateTables16();
            case 17:
                updateTables17();
            case 18:
                updateTables18();
            case 19:
                updateTables19();
            case 20:
                updateTables20();
            case 21:
                updateTables21();
            case 22:
                updateTables22();
            case 23:
                updateTables23();
            }

            // The success flag and setVersion both come before endTransaction, so the new version
            // number is committed in the same transaction as the schema changes.
            iDatabase.setTransactionSuccessful();
            iDatabase.setVersion(KCURRENTVERSION);
            iDatabase.endTransaction();
            // VACUUM cannot run inside a transaction in SQLite, so it has to come after
            // endTransaction. It rebuilds the file once the upgrade has been committed.
            iDatabase.execSQL("VACUUM");
        }
    }

    /**
     * Runs no statement but keeps the fall-through chain complete for databases stored at version
     * 1.
     */
    private void updateTables1() {
        return;
    }

    private void updateTables10() {
        iDatabase.execSQL("ALTER TABLE Books ADD COLUMN top INTEGER DEFAULT 0");
    }

    private void updateTables11() {
        iDatabase.execSQL("ALTER TABLE BookMarks ADD COLUMN filesize INTEGER DEFAULT 0");
        // Adds a new table; retry_count starts at 0 for each row.
        iDatabase.execSQL("CREATE TABLE IF NOT EXISTS RechargeRecords(id INTEGER PRIMARY KEY AUTOINCREMENT,userid INTEGER," +
        		"pay_type INTEGER,trade_no TEXT,trade_id TEXT,extra TEXT,retry_count INTEGER DEFAULT 0)");
    }

    private void updateTables12() {
        // BookRemarks is created in updateTables6. Because steps run in ascending order, it
        // already exists by the time this step alters it.
        iDatabase.execSQL("ALTER TABLE BookRemarks ADD COLUMN layout_param INTEGER");
        iDatabase.execSQL("ALTER TABLE BookRemarks ADD COLUMN page_begin_pos INTEGER");
        iDatabase.execSQL("ALTER TABLE BookRemarks ADD COLUMN page_begin_offset INTEGER");
    }

    private void updateTables13() {
        iDatabase.execSQL("ALTER TABLE Books ADD COLUMN uniform_id INTEGER");
    }

    private void updateTables14() {
        return;
    }

    private void updateTables15() {
        iDatabase.execSQL("ALTER TABLE WelfareBooks ADD COLUMN uniform_id INTEGER");
        iDatabase.execSQL("ALTER TABLE WelfareBooks ADD COLUMN bookstore INTEGER");
        iDatabase.execSQL("ALTER TABLE WelfareBooks ADD COLUMN encrypt_key TEXT");
        iDatabase.execSQL("ALTER TABLE WelfareBooks ADD COLUMN cp TEXT");
        iDatabase.execSQL("ALTER TABLE WelfareBooks ADD COLUMN format TEXT");
    }

    private void updateTables16() {
        iDatabase.execSQL("CREATE TABLE IF NOT EXISTS UserCreditsCache(id INTEGER PRIMARY KEY AUTOINCREMENT,text TEXT)");
    }

    private void updateTables17() {
        iDatabase.execSQL("CREATE TABLE IF NOT EXISTS TaskCache(id INTEGER PRIMARY KEY AUTOINCREMENT,questId INTEGER UNIQUE," +
        		"action TEXT,complete INTEGER DEFAULT 0,params0 TEXT,params1 TEXT,params2 TEXT,params3 TEXT,params4 TEXT)");
    }

    private void updateTables18() {
        iDatabase.execSQL("CREATE TABLE IF NOT EXISTS VerifyCodeAndErrorCache(id INTEGER PRIMARY KEY AUTOINCREMENT," +
        		"username TEXT,result INTEGER,trytimes INTEGER,cmccchannel TEXT,time INTEGER,extra TEXT)");
    }

    private void updateTables19() {
    	// Depends on ChapterClickCache having been created in updateTables4 earlier in the chain.
    	iDatabase.execSQL("ALTER TABLE ChapterClickCache ADD COLUMN userphone TEXT");
	}

	private void updateTables2() {
        // Removes the old statistics table before creating the two read caches. Both caches
        // default uid to -1 and stamp their times in local time.
        iDatabase.execSQL("DROP TABLE IF EXISTS StatisticsCache");
        iDatabase.execSQL("CREATE TABLE IF NOT EXISTS ReadRecordCache(id INTEGER PRIMARY KEY AUTOINCREMENT,unique_id INTEGER," +
        		"book_name TEXT,category TEXT,status TEXT,complete INTEGER DEFAULT 0,uid INTEGER DEFAULT -1,source TEXT)");
        iDatabase.execSQL("CREATE TABLE IF NOT EXISTS ReadTimeCache(id INTEGER PRIMARY KEY AUTOINCREMENT," +
        		"begin_time DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))," +
        		"end_time DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))," +
        		"uid INTEGER DEFAULT -1,source TEXT)");
	}

    private void updateTables20() {
        iDatabase.execSQL("CREATE TABLE IF NOT EXISTS PagesClickCache(id INTEGER PRIMARY KEY AUTOINCREMENT," +
        		"session_id INTEGER,origin_page_name TEXT,origin_page_id INTEGER," +
        		"page_name TEXT,page_id INTEGER,in_time INTEGER,out_time INTEGER,content_id INTEGER,linker_id INTEGER,linker_type INTEGER)");
	}

	private void updateTables21() {
        iDatabase.execSQL("ALTER TABLE BookMarks ADD COLUMN forceencode INTEGER DEFAULT -1");
	}

	private void updateTables22() {
        iDatabase.execSQL("ALTER TABLE Books ADD COLUMN first_read DATETIME");
        // Backfills existing rows so that first_read starts out equal to last_read. Rows inserted
        // later leave first_read NULL unless the caller sets it, because the column has no
        // default.
        iDatabase.execSQL("UPDATE Books SET first_read = last_read");
	}

	private void updateTables23() {
        // IF EXISTS lets this step succeed whether or not that table was ever created.
        iDatabase.execSQL("DROP TABLE IF EXISTS Dm189Records");
	}

	private void updateTables3() {
        iDatabase.execSQL("ALTER TABLE Books ADD COLUMN current_chapter INTEGER");
    }

    private void updateTables4() {
        iDatabase.execSQL("CREATE TABLE IF NOT EXISTS ChapterClickCache(id INTEGER PRIMARY KEY AUTOINCREMENT,bid INTEGER,chapterId INTEGER," +
        		"freetype INTEGER,username TEXT)");
    }

    private void updateTables5() {
        iDatabase.execSQL("ALTER TABLE BookMarks ADD COLUMN flag INTEGER DEFAULT 0");
    }

    private void updateTables6() {
        iDatabase.execSQL("CREATE TABLE IF NOT EXISTS BookRemarks(id INTEGER PRIMARY KEY AUTOINCREMENT," +
        		"book_id INTEGER,percent DOUBLE,chapter TEXT,content TEXT,comment TEXT,begin_pos INTEGER,begin_offset INTEGER," +
        		"end_pos INTEGER,end_offset INTEGER,create_time DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime'))," +
        		"update_time DATETIME DEFAULT (datetime(CURRENT_TIMESTAMP,'localtime')))");
    }

    private void updateTables7() {
        iDatabase.execSQL("ALTER TABLE BookRemarks ADD COLUMN color INTEGER DEFAULT 0");
    }

    private void updateTables8() {
        // Indexes the BookRemarks table created in updateTables6 by book and by range start and
        // end positions.
        iDatabase.execSQL("CREATE INDEX BookRemarks_BookIndex ON BookRemarks (book_id)");
        iDatabase.execSQL("CREATE INDEX BookRemarks_beginposIndex ON BookRemarks (begin_pos)");
        iDatabase.execSQL("CREATE INDEX BookRemarks_endposIndex ON BookRemarks (end_pos)");
    }

    private void updateTables9() {
        iDatabase.execSQL("ALTER TABLE Books ADD COLUMN encrypt_key TEXT");
    }

    /**
     * Inserts every ContentValues in contvlist within one transaction and returns their row ids in
     * the same order as the input. It returns null when the list is null or empty, and also when
     * any exception rolls the batch back.
     */
    public synchronized List batchInsert(String table, List contvlist) {
        List idlist = null;

        if(contvlist != null && contvlist.size() > 0) {
            idlist = new ArrayList();
            iDatabase.beginTransaction();
            try {
                for(Iterator itr = contvlist.iterator();itr.hasNext();) {
                    // SQLiteDatabase.insert reports a failed row as -1 instead of throwing. That
                    // row's -1 goes into the list and the rest of the batch still commits. A list
                    // element that is not a ContentValues throws ClassCastException.
                    idlist.add(Long.valueOf(iDatabase.insert(table, null, (ContentValues)itr.next())));
                }
                iDatabase.setTransactionSuccessful();
            } catch(Exception e) {
                e.printStackTrace();
                // setTransactionSuccessful was skipped on this path, so endTransaction rolls back
                // every insert in the batch and the caller gets null instead of partial ids.
                idlist = null;
            }finally {
                iDatabase.endTransaction();
            }
        }

        return idlist;
    }

    /**
     * Works like batchInsert but uses INSERT OR REPLACE. A row that clashes on a unique key is
     * deleted and re-inserted, so its returned id can differ from the old one.
     */
    public synchronized List batchReplace(String table, List contvlist) {
        List idlist = null;

        if(contvlist != null && contvlist.size() > 0) {
            idlist = new ArrayList();
            iDatabase.beginTransaction();
            try {
                for(Iterator itr = contvlist.iterator();itr.hasNext();) {
                    // replace returns -1 for a failed row without throwing, just as insert does.
                    idlist.add(Long.valueOf(iDatabase.replace(table, null, (ContentValues)itr.next())));
                }
                iDatabase.setTransactionSuccessful();
            } catch(Exception e) {
                e.printStackTrace();
                idlist = null;
            }finally {
                iDatabase.endTransaction();
            }
        }

        return idlist;
    }
    
    /**
     * Returns the number of rows removed. With a null whereClause, every row in the table is
     * deleted.
     */
    public synchronized int delete(String table, String whereClause, String[] whereArgs) {
        return iDatabase.delete(table, whereClause, whereArgs);
    }

    /**
     * Runs a single statement with no arguments and no result, throwing on an SQL error. The lock
     * keeps it from interleaving with batches.
     */
    public synchronized void execSQL(String strsql) {
        iDatabase.execSQL(strsql);
    }

    /**
     * A failing statement rolls back every statement in the list, and its exception reaches the
     * caller.
     */
    public synchronized void execSQL(List sqllist) {
        // A null sqllist throws NullPointerException here, before the transaction is entered. An
        // empty list commits a transaction that contains nothing.
        iDatabase.beginTransaction();
        try {
            for(Iterator itr = sqllist.iterator();itr.hasNext();){
                iDatabase.execSQL((String)itr.next());
            }
            iDatabase.setTransactionSuccessful();
        }finally {
            iDatabase.endTransaction();
        }
    }

    /**
     * Not synchronized, so work done on the returned handle does not take this instance's lock
     * that the wrappers hold.
     */
    public SQLiteDatabase getDatabase() {
        return iDatabase;
    }

    public String getDatabasePath() {
        return iDatabase.getPath();
    }

    public synchronized long insert(String table, ContentValues conv) {
        return iDatabase.insert(table, null, conv);
    }
    
    /**
     * The lock covers only the rawQuery call, not the reading of rows afterwards. The caller owns
     * the returned wrapper and must close it.
     */
    public synchronized CursorWrapper query(String strsql, String[] whereArgs) {
        return new CursorWrapper(iDatabase.rawQuery(strsql, whereArgs));
    }

    /**
     * Returns the new row id, or -1 if the row could not be written.
     */
    public synchronized long replace(String table, ContentValues conv) {
        return iDatabase.replace(table, null, conv);
    }

    /**
     * Returns the number of rows changed, which is 0 when the where clause matches nothing.
     */
    public synchronized int update(String table, ContentValues conv, String whereClause, String[] whereArgs) {
        return iDatabase.update(table, conv, whereClause, whereArgs);
    }
}
