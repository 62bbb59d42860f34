package com.sysatro.cndao.query;

import android.database.Cursor;

import com.sysatro.cndao.AbstractDao;
import com.sysatro.cndao.InternalQueryDaoAccess;

import java.util.List;

/**
 * A built query: its SQL and the values bound to it, run as often as asked.
 */
public class Query<T> {
    private final AbstractDao<T, ?> dao;
    private final InternalQueryDaoAccess<T> daoAccess;
    private final String sql;
    private final String[] parameters;

    /**
     * Package-private. QueryBuilder builds it and puts the parameters in the order of the "?"
     * marks in sql.
     */
    Query(AbstractDao<T, ?> dao, String sql, String[] parameters) {
        this.dao = dao;
        this.daoAccess = new InternalQueryDaoAccess<>(dao);
        this.sql = sql;
        this.parameters = parameters;
    }

    public List<T> list() {
        // Every call runs sql again, so a Query reused by a chain sees the current rows.
        Cursor cursor = dao.getDatabase().rawQuery(sql, parameters);
        return daoAccess.loadAllAndCloseCursor(cursor);
    }

    /**
     * The one matching entity, or null when none matches; more than one throws DaoException.
     */
    public T unique() {
        Cursor cursor = dao.getDatabase().rawQuery(sql, parameters);
        return daoAccess.loadUniqueAndCloseCursor(cursor);
    }

    /**
     * Expects sql whose first column is the count, as QueryBuilder.count builds it. No row gives
     * 0, and the cursor is closed even if reading throws.
     */
    long count() {
        Cursor cursor = dao.getDatabase().rawQuery(sql, parameters);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
