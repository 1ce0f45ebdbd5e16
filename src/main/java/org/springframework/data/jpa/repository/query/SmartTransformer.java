package org.springframework.data.jpa.repository.query;

import cn.hutool.core.convert.Convert;

import org.hibernate.transform.BasicTransformerAdapter;

/**
 * Turns each one-column native row into its value converted to the result class, e.g. a
 * count(*) into a Long.
 */
public class SmartTransformer extends BasicTransformerAdapter {

    private final Class clazz;

    SmartTransformer(Class clazz) {
        this.clazz = clazz;
    }

    @Override
    public Object transformTuple(Object[] tuple, String[] aliases) {
        return Convert.convert(clazz, tuple[0]);
    }
}
