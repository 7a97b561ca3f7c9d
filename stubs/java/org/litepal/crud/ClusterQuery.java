// Stand-in for LitePal's ClusterQuery (not served here): a where/order/limit query on one entity table.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    private final String[] conditions;
    private String orderBy;
    private Integer limit;
    private Integer offset;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** SQL order, e.g. "lastUpdateTime desc". */
    public ClusterQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        this.limit = value;
        return this;
    }

    public ClusterQuery offset(int value) {
        this.offset = value;
        return this;
    }

    private String limitClause(Integer forcedLimit) {
        Integer l = forcedLimit != null ? forcedLimit : limit;
        if (l == null && offset == null) {
            return null;
        }
        return (offset == null ? "" : offset + ",") + (l == null ? Integer.MAX_VALUE : l);
    }

    public <T> List<T> find(Class<T> modelClass) {
        return TableMapper.of(modelClass).query(conditions, orderBy, limitClause(null));
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = TableMapper.of(modelClass).query(conditions, orderBy, limitClause(1));
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> T findLast(Class<T> modelClass) {
        List<T> list = TableMapper.of(modelClass).query(conditions, orderBy, null);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public int count(Class<?> modelClass) {
        return TableMapper.of(modelClass).count(conditions);
    }
}
