/*
 * Wraps an Android Cursor and passes each move and get call straight through to it. The opt
 * methods return a caller-chosen default when the column holds SQL NULL, so a caller can tell "no
 * value" apart from a stored zero. For example, optInt(i, -1) returns -1 for a NULL cover_type.
 * Whoever receives the wrapper from BooksDatabase.query must call close to release the underlying
 * cursor.
 */
package com.fenneLin.config;

import android.database.Cursor;

public class CursorWrapper {

    /**
     * Set only by the constructor. Every method uses it directly, so a wrapper built with null
     * fails on its first call.
     */
    private Cursor iCursor;

    public CursorWrapper(Cursor c) {
        super();
        iCursor = c;
    }

    public void close() {
        iCursor.close();
    }
    
    /**
     * Returns -1 when the result set has no column with that name, and passing -1 to a getter
     * fails.
     */
    public int getColumnIndex(String columnName) {
        return iCursor.getColumnIndex(columnName);
    }
    
    public int getCount() {
        return iCursor.getCount();
    }
    
    public double getDouble(int columnIndex) {
        return iCursor.getDouble(columnIndex);
    }
    
    public int getInt(int columnIndex) {
        return iCursor.getInt(columnIndex);
    }
    
    public long getLong(int columnIndex) {
        return iCursor.getLong(columnIndex);
    }
    
    /**
     * Moves relative to the current row and returns false if that would go past either end of the
     * results.
     */
    public boolean move(int offset) {
        return iCursor.move(offset);
    }
    
    public boolean moveToFirst() {
        return iCursor.moveToFirst();
    }
    
    public boolean moveToLast() {
        return iCursor.moveToLast();
    }
    
    public boolean moveToNext() {
        return iCursor.moveToNext();
    }

    public boolean moveToPosition(int position) {
        return iCursor.moveToPosition(position);
    }

    public boolean moveToPrevious() {
        return iCursor.moveToPrevious();
    }
    
    public byte[] optBlob(int columnIndex, byte[] defaultBlob) {
        // Checks isNull first, so a NULL column returns defaultBlob instead of calling getBlob.
        return iCursor.isNull(columnIndex) ? defaultBlob : iCursor.getBlob(columnIndex);
    }
    
    public double optDouble(int columnIndex, double defaultDouble) {
        return iCursor.isNull(columnIndex) ? defaultDouble : iCursor.getDouble(columnIndex);
    }
    
    public float optFloat(int columnIndex, float defaultFloat) {
        return iCursor.isNull(columnIndex) ? defaultFloat : iCursor.getFloat(columnIndex);
    }
    
    public int optInt(int columnIndex, int defaultInt) {
        return iCursor.isNull(columnIndex) ? defaultInt : iCursor.getInt(columnIndex);
    }

    public long optLong(int columnIndex, long defaultLong) {
        return iCursor.isNull(columnIndex) ? defaultLong : iCursor.getLong(columnIndex);
    }
    
    public short optShort(int columnIndex, short defaultShort) {
        return iCursor.isNull(columnIndex) ? defaultShort : iCursor.getShort(columnIndex);
    }
    
    public String optString(int columnIndex, String defaultString) {
        return iCursor.isNull(columnIndex) ? defaultString : iCursor.getString(columnIndex);
    }

}
