package com.sysatro.cndao;

import com.sysatro.cndao.query.WhereCondition;

/**
 * Meta data of one entity property: its place in the DAO's column list and the column it is
 * stored in. Conditions built from it name the column through the table alias "T".
 */
public class Property {
    /**
     * Position in the DAO's column list. DaoConfig builds its column arrays from the array order,
     * not from this field.
     */
    public final int ordinal;
    public final Class<?> type;
    public final String name;
    public final boolean primaryKey;
    public final String columnName;

    public Property(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        this.ordinal = ordinal;
        this.type = type;
        this.name = name;
        this.primaryKey = primaryKey;
        this.columnName = columnName;
    }

    /**
     * The operator text carries the "?", and the value is bound to it in the order the conditions
     * are written.
     */
    public WhereCondition eq(Object value) {
        return new WhereCondition.PropertyCondition(this, "=?", value);
    }

    public WhereCondition notEq(Object value) {
        return new WhereCondition.PropertyCondition(this, "<>?", value);
    }

    public WhereCondition like(String value) {
        // The value is bound as given, so any % or _ wildcard must already be in it. The leading
        // space keeps the column and LIKE apart.
        return new WhereCondition.PropertyCondition(this, " LIKE ?", value);
    }

    public WhereCondition lt(Object value) {
        return new WhereCondition.PropertyCondition(this, "<?", value);
    }
}
