package org.springframework.data.jpa.repository.query;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;
import cn.hutool.core.util.ReflectUtil;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.transform.BasicTransformerAdapter;

/**
 * Turns each native row into a new instance of the result class. USER_NAME, user_name and
 * userName all fill the property userName; columns without a property are left out.
 */
public class BeanTransformerAdapter extends BasicTransformerAdapter {

    private final Class clazz;

    BeanTransformerAdapter(Class clazz) {
        this.clazz = clazz;
    }

    @Override
    public Object transformTuple(Object[] tuple, String[] aliases) {
        Map<String, Object> rowmap = new HashMap<>();
        for (int i = 0; i < aliases.length; i ++) {
            rowmap.put(aliases[i], tuple[i]);
        }
        return BeanUtil.fillBeanWithMap(rowmap, ReflectUtil.newInstance(clazz), true, CopyOptions.create().setIgnoreCase(true));
    }
}
