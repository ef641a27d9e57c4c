/*
 * Fills new entities by reflection. getDataList and the instance-based getData take the class from
 * a sample object and hand each JSON object to getData(Class, JSONObject), which creates the
 * entity and copies matching keys field by field.
 */
package com.nordevia.quanchenguser.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON转实体类：JSON的key就是实体类的字段名（包括父类的字段），
 * 只填String和float字段，JSON里没有或为null的字段不填。
 * 实体类要有public无参构造方法。
 */
public class JSONResolveUtils<T> {

    public JSONResolveUtils() {
    }

    /**
     * 数组中每个对象生成一个新的实体，返回的列表可以增删
     * @param t 只用来确定实体类
     */
    @SuppressWarnings("unchecked")
    public List<T> getDataList(T t, JSONArray array) {
        // The runtime class of t is used, so t must be non-null, and a subclass instance yields
        // subclass entities.
        Class<T> cls = (Class<T>) t.getClass();
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            // Elements that are not objects are skipped, so the list can be shorter than the
            // array.
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                list.add(getData(cls, obj));
            }
        }
        return list;
    }

    /**
     * @param t 只用来确定实体类，返回的是新的实体
     */
    @SuppressWarnings("unchecked")
    public T getData(T t, JSONObject obj) {
        return getData((Class<T>) t.getClass(), obj);
    }

    public T getData(Class<T> cls, JSONObject obj) {
        try {
            T model = cls.newInstance();
            // Walks from the class up to, but not including, Object, so a field name declared in
            // both a class and its parent is set in each.
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    String name = field.getName();
                    if (Modifier.isStatic(field.getModifiers()) || !obj.has(name) || obj.isNull(name)) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (field.getType() == String.class) {
                        field.set(model, obj.optString(name));
                    } else if (field.getType() == float.class) {
                        // optDouble also parses numeric strings, and other text gives NaN. Fields
                        // of other types keep their default values.
                        field.setFloat(model, (float) obj.optDouble(name));
                    }
                }
            }
            return model;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
