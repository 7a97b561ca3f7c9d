/*
 * Describes the generic type List<clazz> at runtime, with no owner type, so a JSON array can be
 * parsed into a typed list.
 */
package com.dalmezo.commlib.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

/**
 * 描述 List&lt;cls&gt; 的泛型类型，供 Gson 把 JSON 数组解析为指定实体的列表
 */
public class ParameterizedTypeImpl implements ParameterizedType {

    private final Class clazz;

    public ParameterizedTypeImpl(Class clz) {
        this.clazz = clz;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{clazz};
    }

    @Override
    public Type getRawType() {
        return List.class;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

    /**
     * Equal to any ParameterizedType with a null owner, raw type List and the same argument array,
     * which includes equivalent types built by other code.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ParameterizedType)) {
            return false;
        }
        ParameterizedType other = (ParameterizedType) o;
        return other.getOwnerType() == null
                && List.class.equals(other.getRawType())
                && Arrays.equals(getActualTypeArguments(), other.getActualTypeArguments());
    }

    @Override
    public int hashCode() {
        // Built from the same parts that equals compares, so equal objects give equal hashes.
        return Arrays.hashCode(getActualTypeArguments()) ^ List.class.hashCode();
    }

    @Override
    public String toString() {
        return List.class.getName() + "<" + clazz.getName() + ">";
    }
}
