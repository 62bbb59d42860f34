/*
 * Collects conditions, order terms and an optional limit, then build() writes them into one SELECT
 * over the DAO's table under alias T, with every bound value turned to a string in the same order
 * as its "?" in the SQL. count() reuses the same FROM and WHERE step but selects COUNT(*), so
 * order and limit do not apply to it. The builder keeps its state after build(), so later calls
 * add to the same conditions. cnList fixes the SQL when it is called, while cnCount rebuilds it on
 * each run and so sees later changes.
 */
package com.sysatro.cndao.query;

import com.sysatro.cndao.AbstractDao;
import com.sysatro.cndao.DaoLog;
import com.sysatro.cndao.Property;
import com.sysatro.chain.Chain;
import com.sysatro.chain.Flow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function2;

/**
 * Builds a SELECT on one DAO's table (alias T): conditions joined with AND, order and limit.
 * The blocking calls run it at once; cnList/cnCount give a chain step that runs it each time the
 * chain runs.
 */
public class QueryBuilder<T> {
    /** Logs the SQL of each built query. */
    public static boolean LOG_SQL;
    /** Logs the values bound into each built query. */
    public static boolean LOG_VALUES;

    /**
     * Every column reference, in both conditions and order terms, goes through this alias, so they
     * all resolve against the one FROM table.
     */
    private static final String TABLE_ALIAS = "T";

    private final AbstractDao<T, ?> dao;
    /**
     * Each entry becomes one term joined with AND, in the order it was added.
     */
    private final List<WhereCondition> whereConditions = new ArrayList<>();
    /**
     * Grows across calls: orderAsc(a) then orderDesc(b) gives T."a" ASC,T."b" DESC.
     */
    private final StringBuilder orderBuilder = new StringBuilder();
    /**
     * Null means no LIMIT clause and no bound value for it.
     */
    private Integer limit;

    public QueryBuilder(AbstractDao<T, ?> dao) {
        this.dao = dao;
    }

    /**
     * condMore may be empty; each given condition becomes its own AND term.
     */
    public QueryBuilder<T> where(WhereCondition cond, WhereCondition... condMore) {
        whereConditions.add(cond);
        whereConditions.addAll(Arrays.asList(condMore));
        return this;
    }

    /**
     * The signature needs at least two conditions: whereOr(a, b, c) adds the single term "(a OR b
     * OR c)", which is then ANDed with the other terms.
     */
    public QueryBuilder<T> whereOr(WhereCondition cond1, WhereCondition cond2, WhereCondition... condMore) {
        WhereCondition[] conditions = new WhereCondition[condMore.length + 2];
        conditions[0] = cond1;
        conditions[1] = cond2;
        System.arraycopy(condMore, 0, conditions, 2, condMore.length);
        whereConditions.add(new WhereCondition.CombinedCondition(" OR ", conditions));
        return this;
    }

    public QueryBuilder<T> orderAsc(Property... properties) {
        return order(" ASC", properties);
    }

    public QueryBuilder<T> orderDesc(Property... properties) {
        return order(" DESC", properties);
    }

    private QueryBuilder<T> order(String ascOrDesc, Property... properties) {
        for (Property property : properties) {
            // A comma goes only between terms, and because it checks the shared builder this also
            // holds across separate order calls.
            if (orderBuilder.length() > 0) {
                orderBuilder.append(',');
            }
            orderBuilder.append(TABLE_ALIAS).append(".\"").append(property.columnName).append('"').append(ascOrDesc);
        }
        return this;
    }

    public QueryBuilder<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Query<T> build() {
        StringBuilder sql = new StringBuilder("SELECT ");
        String[] columns = dao.getAllColumns();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sql.append(',');
            }
            sql.append(TABLE_ALIAS).append(".\"").append(columns[i]).append('"');
        }
        // Values follow the SQL's "?" order: first the WHERE values, then the limit, because LIMIT
        // ? is written after WHERE.
        List<Object> values = new ArrayList<>();
        appendFromAndWhere(sql, values);
        if (orderBuilder.length() > 0) {
            sql.append(" ORDER BY ").append(orderBuilder);
        }
        if (limit != null) {
            sql.append(" LIMIT ?");
            // Bound like any other value, so toArgs passes limit(10) as "10".
            values.add(limit);
        }
        return new Query<>(dao, sql.toString(), toArgs(values));
    }

    public List<T> list() {
        return build().list();
    }

    public T unique() {
        return build().unique();
    }

    /**
     * No ORDER BY and no LIMIT are written; Query.count reads the first column of the first row,
     * or 0 when there is none.
     */
    public long count() {
        StringBuilder sql = new StringBuilder("SELECT COUNT(*)");
        List<Object> values = new ArrayList<>();
        appendFromAndWhere(sql, values);
        return new Query<>(dao, sql.toString(), toArgs(values)).count();
    }

    /**
     * A chain step that runs this query each time the chain runs; its input is not used.
     */
    public Chain<Object, List<T>> cnList() {
        // Built once here, so conditions added to this builder afterwards never reach the chain
        // step; the step ignores its flow and input.
        final Query<T> query = build();
        return new Chain<>((Function2<Flow<List<T>>, Object, List<T>>) (flow, param) -> query.list());
    }

    public Chain<Object, Long> cnCount() {
        // Holds the builder itself, so each run rebuilds the COUNT SQL from whatever conditions it
        // has at that moment.
        final QueryBuilder<T> builder = this;
        return new Chain<>((Function2<Flow<Long>, Object, Long>) (flow, param) -> builder.count());
    }

    private void appendFromAndWhere(StringBuilder sql, List<Object> values) {
        // The table name is quoted and the alias follows it unquoted, e.g. FROM "items" T.
        sql.append(" FROM \"").append(dao.getTablename()).append("\" ").append(TABLE_ALIAS);
        if (!whereConditions.isEmpty()) {
            sql.append(" WHERE ");
            for (int i = 0; i < whereConditions.size(); i++) {
                if (i > 0) {
                    sql.append(" AND ");
                }
                WhereCondition condition = whereConditions.get(i);
                // SQL and values are appended together for each condition, which keeps the value
                // list aligned with the "?" marks.
                condition.appendTo(sql, TABLE_ALIAS);
                condition.appendValuesTo(values);
            }
        }
        // Logging sits here so that both build() and count() log what they produce.
        if (LOG_SQL) {
            DaoLog.INSTANCE.d("Built SQL for query: " + sql);
        }
        if (LOG_VALUES) {
            DaoLog.INSTANCE.d("Values for query: " + values);
        }
    }

    /**
     * A null value stays null; booleans arrive here already as 1 or 0 (so "1"), and dates as their
     * millisecond count.
     */
    private static String[] toArgs(List<Object> values) {
        String[] args = new String[values.size()];
        for (int i = 0; i < args.length; i++) {
            Object value = values.get(i);
            args[i] = value != null ? value.toString() : null;
        }
        return args;
    }
}
