package com.sysatro.cndao.internal;

import com.sysatro.cndao.Property;
import com.sysatro.cndao.database.Database;
import com.sysatro.cndao.identityscope.IdentityScopeType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * What a DAO needs of its table: the database, the table name, the properties in column order
 * and the columns derived from them; for migration (DbUtils) the table's create function, column
 * defaults and not-null flags.
 */
public final class DaoConfig {
    public final Database db;
    public final String tableName;
    public final Property[] properties;
    public final String[] allColumns;
    public final String[] pkColumns;
    public final String[] nonPkColumns;
    /** The single primary key property, or null when there is none or more than one. */
    public final Property pkProperty;

    /** Entities by key while the session lives; null for IdentityScopeType.None. */
    public HashMap<Object, WeakReference<Object>> identityScope;

    /**
     * These three stay null until their setters run.
     */
    public Function2<? super Database, ? super Boolean, Unit> createTable;
    public Function1<? super Property, String> getPropertyDefValue;
    public Function1<? super Property, Boolean> isPropertyNotNull;

    /**
     * The column arrays follow the order of properties, not Property.ordinal. For example,
     * properties id (key) and name give allColumns {id, name}, pkColumns {id}, nonPkColumns {name}
     * and pkProperty id.
     */
    public DaoConfig(Database db, String tableName, Property[] properties) {
        this.db = db;
        this.tableName = tableName;
        this.properties = properties;
        allColumns = new String[properties.length];
        List<String> pkList = new ArrayList<>();
        List<String> nonPkList = new ArrayList<>();
        Property lastPkProperty = null;
        for (int i = 0; i < properties.length; i++) {
            Property property = properties[i];
            allColumns[i] = property.columnName;
            if (property.primaryKey) {
                pkList.add(property.columnName);
                lastPkProperty = property;
            } else {
                nonPkList.add(property.columnName);
            }
        }
        // toArray(new String[0]) gives an empty array, never null, when the table has no key
        // columns or no other columns.
        pkColumns = pkList.toArray(new String[0]);
        nonPkColumns = nonPkList.toArray(new String[0]);
        // With two key columns, lastPkProperty holds the second one, so the count check drops it.
        // With no key columns it is already null.
        pkProperty = pkColumns.length == 1 ? lastPkProperty : null;
    }

    /**
     * Replaces any earlier map, so entities kept so far are dropped.
     */
    public void initIdentityScope(IdentityScopeType type) {
        identityScope = type == IdentityScopeType.Session ? new HashMap<>() : null;
    }

    public void setCreateTable(Function2<? super Database, ? super Boolean, Unit> createTable) {
        this.createTable = createTable;
    }

    public void setGetPropertyDefValue(Function1<? super Property, String> getPropertyDefValue) {
        this.getPropertyDefValue = getPropertyDefValue;
    }

    public void setPropertyNotNull(Function1<? super Property, Boolean> isPropertyNotNull) {
        this.isPropertyNotNull = isPropertyNotNull;
    }
}
