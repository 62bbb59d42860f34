package com.sysatro.cndao.database;

/**
 * A compiled statement with 1-based bind indexes; StandardDatabaseStatement wraps SQLiteStatement.
 */
public interface DatabaseStatement {
    long executeInsert();

    int executeUpdateDelete();

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);

    void bindLong(int index, long value);

    /**
     * Clears every bound value so the statement can be bound again and reused.
     */
    void clearBindings();

    void close();
}
