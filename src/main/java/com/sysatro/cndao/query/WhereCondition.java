package com.sysatro.cndao.query;

import com.sysatro.cndao.Property;

import java.util.Date;
import java.util.List;

/**
 * One part of a WHERE clause: the SQL it writes (columns through the table alias) and the values
 * it binds to its "?" in order.
 */
public interface WhereCondition {

    void appendTo(StringBuilder builder, String tableAlias);

    void appendValuesTo(List<Object> values);

    /**
     * Both conditions must hold: "(a AND b)".
     */
    WhereCondition and(WhereCondition other);

    /**
     * Base for conditions that bind at most one value. hasSingleValue tells a bound null apart
     * from no value at all.
     */
    abstract class AbstractCondition implements WhereCondition {
        protected final boolean hasSingleValue;
        protected final Object value;

        /**
         * No value is bound, so the operator text must hold no "?".
         */
        public AbstractCondition() {
            hasSingleValue = false;
            value = null;
        }

        public AbstractCondition(Object value) {
            this.value = value;
            hasSingleValue = true;
        }

        @Override public void appendValuesTo(List<Object> valuesTarget) {
            if (hasSingleValue) {
                valuesTarget.add(value);
            }
        }

        /**
         * The pair is wrapped as one parenthesised condition, so it keeps its grouping inside an
         * OR.
         */
        @Override public WhereCondition and(WhereCondition other) {
            return new CombinedCondition(" AND ", this, other);
        }
    }

    /**
     * A condition on one column: the property's column through the table alias, then the
     * operator text as given, e.g. T."status" =? or T."sourceFlag"  < 0 .
     */
    class PropertyCondition extends AbstractCondition {
        public final Property property;
        public final String op;

        /**
         * For operator text without a placeholder. Nothing is bound.
         */
        public PropertyCondition(Property property, String op) {
            this.property = property;
            this.op = op;
        }

        public PropertyCondition(Property property, String op, Object value) {
            // The stored value is already converted, so eq(true) binds 1 and a Date binds its
            // milliseconds.
            super(checkValue(value));
            this.property = property;
            this.op = op;
        }

        /**
         * Booleans are stored as 1/0 and dates as their time in milliseconds.
         */
        private static Object checkValue(Object value) {
            if (value instanceof Boolean) {
                return (Boolean) value ? 1 : 0;
            } else if (value instanceof Date) {
                return ((Date) value).getTime();
            }
            return value;
        }

        @Override public void appendTo(StringBuilder builder, String tableAlias) {
            // A null alias writes the bare column name, for SQL that has no T alias.
            if (tableAlias != null) {
                builder.append(tableAlias).append('.');
            }
            builder.append('"').append(property.columnName).append('"').append(op);
        }
    }

    /**
     * Conditions joined by AND or OR, in parentheses.
     */
    class CombinedCondition extends AbstractCondition {
        private final String combineOp;
        private final WhereCondition[] conditions;

        /**
         * Uses the no-value constructor, so only the inner conditions bind values. The array is
         * kept as given, so changing it later changes this condition.
         */
        public CombinedCondition(String combineOp, WhereCondition... conditions) {
            this.combineOp = combineOp;
            this.conditions = conditions;
        }

        @Override public void appendTo(StringBuilder builder, String tableAlias) {
            builder.append('(');
            // whereOr and and() always pass at least two conditions.
            for (int i = 0; i < conditions.length; i++) {
                if (i > 0) {
                    builder.append(combineOp);
                }
                conditions[i].appendTo(builder, tableAlias);
            }
            builder.append(')');
        }

        /**
         * Values are collected in the same order appendTo writes the inner "?" marks.
         */
        @Override public void appendValuesTo(List<Object> valuesTarget) {
            for (WhereCondition condition : conditions) {
                condition.appendValuesTo(valuesTarget);
            }
        }
    }
}
