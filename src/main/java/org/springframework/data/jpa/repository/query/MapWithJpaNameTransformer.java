/*
 * Hibernate result transformer that turns each native-query row into a HashMap keyed by the
 * camel-cased column alias, e.g. user_name becomes userName.
 */
package org.springframework.data.jpa.repository.query;

import cn.hutool.core.util.StrUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.transform.BasicTransformerAdapter;

public class MapWithJpaNameTransformer extends BasicTransformerAdapter {

    private final Class clazz;

    MapWithJpaNameTransformer(Class clazz) {
        this.clazz = clazz;
    }

    @Override
    public Object transformTuple(Object[] tuple, String[] aliases) {
        Map<String,Object> rowmap = new HashMap<>();
        // Aliases and tuple values share indexes; if two aliases camel-case to the same key, the
        // later column overwrites the earlier one.
        for (int i = 0; i < aliases.length; i ++) {
            String column = aliases[i];
            String newColumn = StrUtil.toCamelCase(column);
            Object value = tuple[i];
            rowmap.put(newColumn, value);
        }
        return rowmap;
    }

    @Override
    public List transformList(List list) {
        return super.transformList(list);
    }
}
