// Stand-in for LitePal's ClusterQuery (not served here): a where query on one entity table.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return TableMapper.of(modelClass).query(conditions, null, null);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = TableMapper.of(modelClass).query(conditions, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public int count(Class<?> modelClass) {
        return TableMapper.of(modelClass).count(conditions);
    }
}
