// Stand-in for LitePal's org.litepal.FluentQuery (library not served by any registry).
package org.litepal;

import java.util.Arrays;
import java.util.List;

/** A query being built: where(condition, args...), order(columns), then find(Class). */
public class FluentQuery {
    private final String[] conditions;
    private String orderBy;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** orderBy: an SQL ORDER BY term such as "proId desc". */
    public FluentQuery order(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /** The matching rows as entities of modelClass (a mutable list, empty when none match). */
    public <T> List<T> find(Class<T> modelClass) {
        boolean all = conditions == null || conditions.length == 0 || conditions[0] == null;
        return LitePal.query(modelClass, all ? null : conditions[0],
                all ? null : Arrays.copyOfRange(conditions, 1, conditions.length), orderBy);
    }
}
