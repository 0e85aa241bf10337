/*
 * Builds beans from org.json values by reflection. fromJson creates one bean with newInstance and
 * hands it to fill; listFromJson maps each array element. fill walks the bean's class and
 * superclasses, passing each matching value to convert. convert picks a conversion by the target
 * type and recurses for collection items and nested objects, passing the enclosing bean on for
 * inner classes. The class holds no state.
 */
package com.allator.conn;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Fills beans from the server's JSON: each key sets the declared field of the same name
 * (numbers, strings, booleans, dates from epoch millis, byte arrays from base64, nested beans and lists).
 * Keys without a field are ignored; fields without a key keep their value.
 */
public final class JsonMapper {

    private JsonMapper() {
    }

    public static <T> T fromJson(JSONObject json, Class<T> type) throws JSONException {
        // A null JSONObject gives null rather than an empty bean.
        return json == null ? null : fill(json, newInstance(type, null));
    }

    public static <T> List<T> listFromJson(JSONArray array, Class<T> type) throws JSONException {
        List<T> list = new ArrayList<>();
        // A null array gives an empty list. Each element goes through convert with the element
        // class as both raw and generic type, so a JSON null element becomes a null entry.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(type.cast(convert(array.get(i), type, type, null)));
            }
        }
        return list;
    }

    public static <T> T fill(JSONObject json, T bean) throws JSONException {
        // Walks up to, but not including, Object, so private fields declared in superclasses are
        // filled as well.
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Static fields such as UserInfo's mirrors are never set, nor are final fields or
                // synthetic ones such as an inner class's reference to its outer instance. A field
                // whose key is absent keeps its current value.
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()
                        || !json.has(field.getName())) {
                    continue;
                }
                try {
                    // Needed because the bean fields are private.
                    field.setAccessible(true);
                    field.set(bean, convert(json.get(field.getName()), field.getType(), field.getGenericType(), bean));
                } catch (IllegalAccessException e) {
                    // Only access failures are wrapped. A converted value that does not fit the
                    // field type makes field.set throw an unchecked IllegalArgumentException,
                    // which passes through.
                    throw new JSONException(field.getName() + ": " + e.getMessage());
                }
            }
        }
        return bean;
    }

    private static Object convert(Object value, Class<?> type, Type genericType, Object owner) throws JSONException {
        // A null for a primitive field is treated as 0, so an int gets 0 and a boolean false; any
        // object-typed field, including Date and lists, gets null.
        if (value == null || value == JSONObject.NULL) {
            if (!type.isPrimitive()) {
                return null;
            }
            value = 0;
        }
        if (type == String.class) {
            // Any JSON value becomes its text: 5 becomes "5", and a nested object becomes its JSON
            // string.
            return value.toString();
        }
        if (type == int.class || type == Integer.class) {
            // The double cast truncates toward zero and clamps to the type's range: 3.9 and "3.9"
            // both give 3, and 1e10 gives Integer.MAX_VALUE.
            return (int) number(value);
        }
        if (type == long.class || type == Long.class) {
            // Passes through a double, so a long is exact only up to 2^53.
            return (long) number(value);
        }
        if (type == float.class || type == Float.class) {
            return (float) number(value);
        }
        if (type == double.class || type == Double.class) {
            return number(value);
        }
        if (type == boolean.class || type == Boolean.class) {
            // A JSON boolean is kept; a number or numeric string is true when nonzero; the string
            // "true" makes number throw JSONException.
            return value instanceof Boolean ? value : number(value) != 0;
        }
        if (type == Date.class) {
            // The value is epoch milliseconds, so 0 gives the epoch itself.
            return new Date((long) number(value));
        }
        if (type == byte[].class) {
            return Base64.decode(value.toString(), Base64.DEFAULT);
        }
        if (type.isEnum()) {
            // The text must equal a constant's name exactly, or Enum.valueOf throws
            // IllegalArgumentException.
            return enumValue(type, value.toString());
        }
        if (Collection.class.isAssignableFrom(type)) {
            // The element type comes from the field's declared type argument. A raw collection, or
            // an argument that is not a plain class such as List<List<X>>, falls back to Object,
            // and its elements are left as org.json values.
            Type itemType = genericType instanceof ParameterizedType
                    ? ((ParameterizedType) genericType).getActualTypeArguments()[0] : Object.class;
            Class<?> itemClass = itemType instanceof Class ? (Class<?>) itemType : Object.class;
            // The value must be a JSONArray, or the cast throws ClassCastException; the result is
            // always an ArrayList, so the field must accept one.
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i), itemClass, itemClass, owner));
            }
            return list;
        }
        // Builds a new nested bean rather than reusing the field's current object; fields typed
        // Object keep the raw JSONObject.
        if (value instanceof JSONObject && type != Object.class) {
            return fill((JSONObject) value, newInstance(type, owner));
        }
        // Any remaining pair, such as a JSONArray for a non-collection field, is returned
        // unchanged for field.set to accept or reject.
        return value;
    }

    private static double number(Object value) throws JSONException {
        // Example: Integer 7 gives 7.0, Boolean true gives 1, the string "12.5" gives 12.5, and
        // "abc" throws JSONException.
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        try {
            return Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            throw new JSONException("not a number: " + value);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class type, String name) {
        return Enum.valueOf(type, name);
    }

    /**
     * A new bean through its simplest constructor; an inner class gets the bean that holds it.
     */
    private static <T> T newInstance(Class<T> type, Object owner) throws JSONException {
        // A non-static nested class takes its outer instance as the first constructor argument;
        // from fromJson the owner is null.
        boolean inner = type.getEnclosingClass() != null && !Modifier.isStatic(type.getModifiers());
        Constructor<?> simplest = null;
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            // The strict less-than keeps the first constructor found among those with equally few
            // parameters, and getDeclaredConstructors returns them in no particular order.
            if (simplest == null || constructor.getParameterTypes().length < simplest.getParameterTypes().length) {
                simplest = constructor;
            }
        }
        if (simplest == null) {
            throw new JSONException("no constructor for " + type.getName());
        }
        Class<?>[] parameters = simplest.getParameterTypes();
        Object[] args = new Object[parameters.length];
        // Example: a class with only Point(float, float) gets the arguments 0f and 0f; an object
        // parameter stays null.
        for (int i = 0; i < parameters.length; i++) {
            if (i == 0 && inner) {
                args[i] = owner;
            } else if (parameters[i] == boolean.class) {
                args[i] = false;
            } else if (parameters[i] == char.class) {
                args[i] = (char) 0;
            } else if (parameters[i].isPrimitive()) {
                // Reuses convert to produce a zero boxed in the parameter's own type, as the
                // reflective call requires.
                args[i] = convert(0, parameters[i], parameters[i], null);
            }
        }
        try {
            // Lets private and protected constructors be used. Any failure, including an exception
            // thrown inside the constructor, becomes a JSONException.
            simplest.setAccessible(true);
            return type.cast(simplest.newInstance(args));
        } catch (Exception e) {
            throw new JSONException("cannot create " + type.getName() + ": " + e);
        }
    }
}
