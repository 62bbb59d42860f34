/*
 * The constructor builds the insert, update, delete and select-all SQL once from the config. Each
 * single write compiles one statement, binds it through the subclass's bindValues, runs it and
 * closes it, and only then updates the identity scope and notifies observers. The InTx writes
 * reuse one compiled statement inside a transaction. Every read goes through loadCurrent, which
 * consults the identity scope before reading a row. Update, delete and refresh need a single
 * primary key, and keyOrThrow rejects the entity before any SQL built from it is compiled.
 */
package com.sysatro.cndao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sysatro.chain.Chain;
import com.sysatro.chain.Flow;
import com.sysatro.cndao.database.Database;
import com.sysatro.cndao.database.DatabaseStatement;
import com.sysatro.cndao.internal.DaoConfig;
import com.sysatro.cndao.query.QueryBuilder;
import com.sysatro.observer.Observer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Base of the generated DAOs: reads and writes one table through the columns of its DaoConfig,
 * named in every statement in the order of the properties (bind index = property index + 1,
 * cursor offset = property index). With a session identity scope one instance stands for each
 * key. Every write tells the DAO's observers (DaoObservable) what changed; the cn* calls give
 * the same operations as chain steps.
 */
public abstract class AbstractDao<T, K> {
    protected final DaoConfig config;
    protected final Database db;
    protected final AbstractDaoSession session;
    /**
     * The same map object the DaoConfig holds, so DAOs sharing that config share the scope; null
     * for IdentityScopeType.None. The references are weak, so an entity nobody else holds can be
     * collected.
     */
    private final HashMap<Object, WeakReference<Object>> identityScope;
    private final DaoObservable<T> observable;

    /**
     * updateSql and deleteSql stay null when the table has no single primary key.
     */
    private final String insertSql;
    private final String updateSql;
    private final String deleteSql;
    private final String selectAllSql;

    public AbstractDao(DaoConfig config, AbstractDaoSession daoSession) {
        this.config = config;
        this.db = config.db;
        this.session = daoSession;
        this.identityScope = config.identityScope;
        this.observable = new DaoObservable<>(this);

        String table = "\"" + config.tableName + "\"";
        StringBuilder columns = new StringBuilder();
        StringBuilder placeholders = new StringBuilder();
        StringBuilder assignments = new StringBuilder();
        // For columns a and b this gives "a","b" (each quoted), ?,? and "a"=?,"b"=?, so the bind
        // indexes follow the property order.
        for (int i = 0; i < config.allColumns.length; i++) {
            String column = "\"" + config.allColumns[i] + "\"";
            if (i > 0) {
                columns.append(',');
                placeholders.append(',');
                assignments.append(',');
            }
            columns.append(column);
            placeholders.append('?');
            assignments.append(column).append("=?");
        }
        // The key placeholder comes after all the column placeholders, so in updateSql it is bound
        // at allColumns.length + 1, while in deleteSql it is index 1.
        String keyWhere = config.pkProperty != null ? " WHERE \"" + config.pkProperty.columnName + "\"=?" : null;
        insertSql = "INSERT INTO " + table + " (" + columns + ") VALUES (" + placeholders + ")";
        updateSql = keyWhere != null ? "UPDATE " + table + " SET " + assignments + keyWhere : null;
        deleteSql = keyWhere != null ? "DELETE FROM " + table + keyWhere : null;
        // refresh appends a key WHERE clause to this; it selects every column in property order.
        selectAllSql = "SELECT " + columns + " FROM " + table;
    }

    public AbstractDaoSession getSession() {
        return session;
    }

    public Database getDatabase() {
        return db;
    }

    public String getTablename() {
        return config.tableName;
    }

    public String[] getAllColumns() {
        return config.allColumns;
    }

    public String[] getPkColumns() {
        return config.pkColumns;
    }

    /** Binds every column of the entity, at property index + 1. */
    protected abstract void bindValues(DatabaseStatement stmt, T entity);

    protected abstract void bindValues(SQLiteStatement stmt, T entity);

    /**
     * loadCurrent reads only the key first, so a scoped instance can be returned without reading
     * the other columns.
     */
    protected abstract K readKey(Cursor cursor, int offset);

    protected abstract T readEntity(Cursor cursor, int offset);

    /**
     * Fills an existing instance instead of building one; refresh uses it.
     */
    protected abstract void readEntity(Cursor cursor, T entity, int offset);

    /** Sets the row id SQLite gave the inserted entity as its key, and returns the key. */
    protected abstract K updateKeyAfterInsert(T entity, long rowId);

    /**
     * A null key makes keyOrThrow reject the entity.
     */
    public abstract K getKey(T entity);

    /**
     * Decides update versus insert in save and saveInTx.
     */
    protected abstract boolean hasKey(T entity);

    /** Whether an inserted entity takes its new key (updateKeyAfterInsert) in insertInTx. */
    protected abstract boolean isEntityUpdateable();

    /** Called for each entity loaded from or written to the table. */
    protected void attachEntity(T entity) {
    }

    /**
     * The hook runs for every entity. A scope entry is only made when a scope exists and the key
     * is non-null, and it replaces any earlier instance for that key.
     */
    private void attachEntity(K key, T entity) {
        attachEntity(entity);
        if (identityScope != null && key != null) {
            synchronized (identityScope) {
                identityScope.put(key, new WeakReference<>(entity));
            }
        }
    }

    /**
     * Returns null both when the key was never cached and when its weak reference has been
     * cleared; in either case loadCurrent reads the row again.
     */
    @SuppressWarnings("unchecked")
    private T fromIdentityScope(K key) {
        if (identityScope == null || key == null) {
            return null;
        }
        synchronized (identityScope) {
            WeakReference<Object> ref = identityScope.get(key);
            return ref != null ? (T) ref.get() : null;
        }
    }

    /**
     * Called for every deleted key, whether or not a row matched.
     */
    private void detach(Object key) {
        if (identityScope != null && key != null) {
            synchronized (identityScope) {
                identityScope.remove(key);
            }
        }
    }

    // Observers

    public void addObserver(Observer<DaoObservable.Type, ?> observer) {
        observable.addObserver(observer);
    }

    public void removeObserver(Observer<DaoObservable.Type, ?> observer) {
        observable.removeObserver(observer);
    }

    private void notifyObservers(DaoObservable.Type type) {
        observable.notifyObservers(type);
    }

    // Loading

    public QueryBuilder<T> queryBuilder() {
        return new QueryBuilder<>(this);
    }

    /** The entity of the cursor's current row; with an identity scope the one already loaded. */
    protected final T loadCurrent(Cursor cursor, int offset) {
        K key = readKey(cursor, offset);
        T entity = fromIdentityScope(key);
        // A scoped instance is returned as it is; the row's values are not read into it, so it
        // keeps any in-memory changes.
        if (entity != null) {
            return entity;
        }
        entity = readEntity(cursor, offset);
        attachEntity(key, entity);
        return entity;
    }

    /**
     * Reads from the cursor's current position onward, with the entity's columns starting at
     * offset 0; the cursor is closed even when loading throws.
     */
    public List<T> loadAllAndCloseCursor(Cursor cursor) {
        try {
            List<T> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(loadCurrent(cursor, 0));
            }
            return list;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns null for no rows. With two rows, moveToFirst succeeds, isLast is false, and it
     * throws "count was 2".
     */
    public T loadUniqueAndCloseCursor(Cursor cursor) {
        try {
            if (!cursor.moveToFirst()) {
                return null;
            } else if (!cursor.isLast()) {
                throw new DaoException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrent(cursor, 0);
        } finally {
            cursor.close();
        }
    }

    public long count() {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM \"" + config.tableName + "\"", null);
        try {
            // Falls back to 0 when the cursor has no row.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Reads the entity's row again into the same instance. */
    public void refresh(T entity) {
        // The key is bound as text through toString.
        K key = keyOrThrow(entity);
        Cursor cursor = db.rawQuery(selectAllSql + " WHERE \"" + config.pkProperty.columnName + "\"=?",
                new String[] {key.toString()});
        try {
            // If the row has been deleted, the entity is left unchanged and a DaoException is
            // thrown.
            if (!cursor.moveToFirst()) {
                throw new DaoException("Entity does not exist in the database anymore: " + entity.getClass() + " with key " + key);
            }
            readEntity(cursor, entity, 0);
            // Registers the instance in the scope again, in case it was loaded elsewhere or
            // detached.
            attachEntity(key, entity);
        } finally {
            cursor.close();
        }
    }

    // Writing

    private long insertRow(DatabaseStatement stmt, T entity) {
        // Every column is bound again on each call, so one compiled statement can be reused for
        // the next entity.
        bindValues(stmt, entity);
        return stmt.executeInsert();
    }

    private void keyAfterInsert(T entity, long rowId) {
        // -1 means the insert failed. The entity then gets no key and no scope entry, and the
        // failure is only logged; insert still notifies observers and returns -1.
        if (rowId != -1) {
            attachEntity(updateKeyAfterInsert(entity, rowId), entity);
        } else {
            DaoLog.INSTANCE.w("Could not insert row (executeInsert returned -1)");
        }
    }

    /** Inserts the entity; returns its row id. */
    public long insert(T entity) {
        // The statement is closed even when binding or execution throws; in that case no key is
        // set and no observer is told.
        DatabaseStatement stmt = db.compileStatement(insertSql);
        long rowId;
        try {
            rowId = insertRow(stmt, entity);
        } finally {
            stmt.close();
        }
        // Here the key is always set after the insert, whatever isEntityUpdateable says;
        // insertInTx asks it first.
        keyAfterInsert(entity, rowId);
        notifyObservers(new _DaoObserver.Insert(Collections.singletonList(entity)));
        return rowId;
    }

    public void insertInTx(List<T> entities) {
        boolean setKey = isEntityUpdateable();
        DatabaseStatement stmt = db.compileStatement(insertSql);
        // All inserts commit together. An exception before setTransactionSuccessful makes
        // endTransaction roll every one back, and the statement is closed only after the
        // transaction ends.
        db.beginTransaction();
        try {
            for (T entity : entities) {
                long rowId = insertRow(stmt, entity);
                if (setKey) {
                    keyAfterInsert(entity, rowId);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            stmt.close();
        }
        // Observers get a copy of the list, so later changes to the caller's list don't alter the
        // event.
        notifyObservers(new _DaoObserver.Insert(new ArrayList<>(entities)));
    }

    /**
     * Also throws when the table lacks a single primary key, which keeps the null updateSql,
     * deleteSql and key column from being used.
     */
    private K keyOrThrow(T entity) {
        K key = getKey(entity);
        if (key == null || config.pkProperty == null) {
            throw new DaoException("Entity has no key: " + entity);
        }
        return key;
    }

    /**
     * Long and Integer keys are bound as integers; any other key is bound as its toString, e.g.
     * "abc" for a String key.
     */
    private static void bindKey(DatabaseStatement stmt, int index, Object key) {
        if (key instanceof Long || key instanceof Integer) {
            stmt.bindLong(index, ((Number) key).longValue());
        } else {
            stmt.bindString(index, key.toString());
        }
    }

    /**
     * With 3 columns, values go to indexes 1–3 and the key to 4. The entity is attached to the
     * scope even when no row matched and rows is 0.
     */
    private int updateRow(DatabaseStatement stmt, T entity) {
        K key = keyOrThrow(entity);
        bindValues(stmt, entity);
        bindKey(stmt, config.allColumns.length + 1, key);
        int rows = stmt.executeUpdateDelete();
        attachEntity(key, entity);
        return rows;
    }

    /** Writes every column of the entity to its row; returns the number of rows changed. */
    public int update(T entity) {
        // Checked before compiling, so a keyless entity fails before the null updateSql could be
        // used.
        keyOrThrow(entity);
        DatabaseStatement stmt = db.compileStatement(updateSql);
        int rows;
        try {
            rows = updateRow(stmt, entity);
        } finally {
            stmt.close();
        }
        notifyObservers(new _DaoObserver.Update(Collections.singletonList(entity)));
        return rows;
    }

    public void updateInTx(List<T> entities) {
        // Each entity is still checked in updateRow; one keyless entity throws there and rolls
        // back the whole batch.
        if (config.pkProperty == null) {
            throw new DaoException("Table " + config.tableName + " has no single primary key");
        }
        DatabaseStatement stmt = db.compileStatement(updateSql);
        db.beginTransaction();
        try {
            for (T entity : entities) {
                updateRow(stmt, entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            stmt.close();
        }
        notifyObservers(new _DaoObserver.Update(new ArrayList<>(entities)));
    }

    /** Updates the entity when it has a key, otherwise inserts it. */
    public void save(T entity) {
        if (hasKey(entity)) {
            update(entity);
        } else {
            insert(entity);
        }
    }

    /**
     * Updates run before inserts. updateInTx and insertInTx each open their own transaction nested
     * in this one, and each sends its own Update or Insert event to observers.
     */
    public void saveInTx(List<T> entities) {
        List<T> toUpdate = new ArrayList<>();
        List<T> toInsert = new ArrayList<>();
        for (T entity : entities) {
            (hasKey(entity) ? toUpdate : toInsert).add(entity);
        }
        db.beginTransaction();
        try {
            if (!toUpdate.isEmpty()) {
                updateInTx(toUpdate);
            }
            if (!toInsert.isEmpty()) {
                insertInTx(toInsert);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void deleteRow(DatabaseStatement stmt, K key) {
        bindKey(stmt, 1, key);
        stmt.executeUpdateDelete();
        // Removes the key from the scope whether or not a row was deleted.
        detach(key);
    }

    public void delete(T entity) {
        K key = keyOrThrow(entity);
        DatabaseStatement stmt = db.compileStatement(deleteSql);
        try {
            deleteRow(stmt, key);
        } finally {
            stmt.close();
        }
        // Delete events carry keys, not entities.
        notifyObservers(new _DaoObserver.Delete(Collections.singletonList(key)));
    }

    public void deleteInTx(List<T> entities) {
        // Keys are collected first, so a keyless entity throws before any row is deleted.
        List<K> keys = new ArrayList<>();
        for (T entity : entities) {
            keys.add(keyOrThrow(entity));
        }
        DatabaseStatement stmt = db.compileStatement(deleteSql);
        db.beginTransaction();
        try {
            for (K key : keys) {
                deleteRow(stmt, key);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            stmt.close();
        }
        notifyObservers(new _DaoObserver.Delete(keys));
    }

    public void deleteAll() {
        db.execSQL("DELETE FROM \"" + config.tableName + "\"");
        // Clears the whole scope map, which the config and any DAOs sharing it also hold.
        if (identityScope != null) {
            synchronized (identityScope) {
                identityScope.clear();
            }
        }
        notifyObservers(new _DaoObserver.DeleteAll());
    }

    // The same operations as chain steps: each run of the chain runs the operation on the value
    // that flows in.

    public Chain<T, Long> cnInsert() {
        // The chain's output value is the row id, -1 on failure; the flow argument is not used.
        return new Chain<>((Function2<Flow<Long>, T, Long>) (flow, entity) -> insert(entity));
    }

    public Chain<List<T>, List<T>> cnInsertInTx() {
        // Like the other list and entity steps below, this passes its input on unchanged, so later
        // steps receive the same entities, now written.
        return new Chain<>((Function2<Flow<List<T>>, List<T>, List<T>>) (flow, entities) -> {
            insertInTx(entities);
            return entities;
        });
    }

    public Chain<T, T> cnUpdate() {
        return new Chain<>((Function2<Flow<T>, T, T>) (flow, entity) -> {
            update(entity);
            return entity;
        });
    }

    public Chain<List<T>, List<T>> cnUpdateInTx() {
        return new Chain<>((Function2<Flow<List<T>>, List<T>, List<T>>) (flow, entities) -> {
            updateInTx(entities);
            return entities;
        });
    }

    public Chain<T, T> cnSave() {
        return new Chain<>((Function2<Flow<T>, T, T>) (flow, entity) -> {
            save(entity);
            return entity;
        });
    }

    public Chain<List<T>, List<T>> cnSaveInTx() {
        return new Chain<>((Function2<Flow<List<T>>, List<T>, List<T>>) (flow, entities) -> {
            saveInTx(entities);
            return entities;
        });
    }

    public Chain<T, T> cnDelete() {
        return new Chain<>((Function2<Flow<T>, T, T>) (flow, entity) -> {
            delete(entity);
            return entity;
        });
    }

    public Chain<List<T>, List<T>> cnDeleteInTx() {
        return new Chain<>((Function2<Flow<List<T>>, List<T>, List<T>>) (flow, entities) -> {
            deleteInTx(entities);
            return entities;
        });
    }

    public Chain<Object, Unit> cnDeleteAll() {
        // The incoming value is ignored and the step yields Unit.
        return new Chain<>((Function2<Flow<Unit>, Object, Unit>) (flow, param) -> {
            deleteAll();
            return Unit.INSTANCE;
        });
    }

    public Chain<T, T> cnRefresh() {
        return new Chain<>((Function2<Flow<T>, T, T>) (flow, entity) -> {
            refresh(entity);
            return entity;
        });
    }

    public Chain<Object, Long> cnCount() {
        // The incoming value is ignored; the step yields the table's current row count.
        return new Chain<>((Function2<Flow<Long>, Object, Long>) (flow, param) -> count());
    }
}
