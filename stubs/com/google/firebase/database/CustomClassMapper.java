// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): writes objects by their bean
// properties and maps data back to classes, by the real client's rules: properties come from public getters
// (getX, isX -> "x") and public fields; they are set through setters or fields (private ones too, for
// properties with a getter); @Exclude leaves one out; the class needs a no-argument constructor; numbers
// are converted to the declared type.
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class CustomClassMapper {

    private static final Map<Class<?>, BeanMapper<?>> mappers = new ConcurrentHashMap<>();

    private CustomClassMapper() {
    }

    /** An object other than a String, number, Boolean, Map or List, as a Map of its bean properties. */
    static Object serialize(Object o) {
        if (o instanceof Character) {
            throw new DatabaseException("Characters are not supported, please use Strings");
        }
        if (o.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        }
        if (o instanceof Collection) {
            throw new DatabaseException("Serializing Collections is not supported, please use Lists instead");
        }
        return mapper(o.getClass()).serialize(o);
    }

    static <T> T convertToCustomClass(Object o, Class<T> clazz) {
        @SuppressWarnings("unchecked")
        T result = (T) deserialize(o, clazz);
        return result;
    }

    private static Object deserialize(Object o, Type type) {
        if (o == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            return deserializeParameterized(o, (ParameterizedType) type);
        }
        if (type instanceof WildcardType) {
            return deserialize(o, ((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof Class) {
            return deserializeToClass(o, (Class<?>) type);
        }
        throw new DatabaseException("Type " + type + " is not supported");
    }

    private static Object deserializeParameterized(Object o, ParameterizedType type) {
        Class<?> raw = (Class<?>) type.getRawType();
        Type[] args = type.getActualTypeArguments();
        if (List.class.isAssignableFrom(raw)) {
            if (!(o instanceof List)) {
                throw new DatabaseException("Expected a List while deserializing, but got a " + o.getClass());
            }
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) o) {
                list.add(deserialize(item, args[0]));
            }
            return list;
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (args[0] != String.class) {
                throw new DatabaseException("Only Maps with string keys are supported, but found Map with key type " + args[0]);
            }
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : expectMap(o).entrySet()) {
                map.put(entry.getKey(), deserialize(entry.getValue(), args[1]));
            }
            return map;
        }
        throw new DatabaseException("Class " + raw.getName() + " has generic type parameters, which are not supported here");
    }

    private static Object deserializeToClass(Object o, Class<?> clazz) {
        if (clazz == Object.class) {
            return o;
        }
        if (clazz == String.class) {
            if (o instanceof String) {
                return o;
            }
            throw new DatabaseException("Failed to convert value of type " + o.getClass().getName() + " to String");
        }
        if (clazz == Boolean.class || clazz == boolean.class) {
            if (o instanceof Boolean) {
                return o;
            }
            throw new DatabaseException("Failed to convert value of type " + o.getClass().getName() + " to boolean");
        }
        if (clazz == Integer.class || clazz == int.class) {
            double d = number(o, "int").doubleValue();
            if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + d
                        + ". Did you mean to use a long or double instead of an int?");
            }
            return ((Number) o).intValue();
        }
        if (clazz == Long.class || clazz == long.class) {
            double d = number(o, "long").doubleValue();
            if (d < Long.MIN_VALUE || d > Long.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 64-bit long range: " + d
                        + ". Did you mean to use a double instead of a long?");
            }
            return ((Number) o).longValue();
        }
        if (clazz == Double.class || clazz == double.class) {
            return number(o, "double").doubleValue();
        }
        if (clazz == Float.class || clazz == float.class) {
            return number(o, "float").floatValue();
        }
        if (clazz.isPrimitive() || Number.class.isAssignableFrom(clazz) || clazz == Character.class) {
            throw new DatabaseException("Deserializing values to " + clazz.getSimpleName() + " is not supported");
        }
        if (clazz.isArray()) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        }
        if (clazz.getTypeParameters().length > 0) {
            throw new DatabaseException("Class " + clazz.getName() + " has generic type parameters, please use a bean class");
        }
        return mapper(clazz).deserialize(expectMap(o));
    }

    private static Number number(Object o, String type) {
        if (o instanceof Long || o instanceof Double || o instanceof Integer) {
            return (Number) o;
        }
        throw new DatabaseException("Failed to convert a value of type " + o.getClass().getName() + " to " + type);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> expectMap(Object o) {
        if (o instanceof Map) {
            return (Map<String, Object>) o;
        }
        throw new DatabaseException("Expected a Map while deserializing, but got a " + o.getClass());
    }

    @SuppressWarnings("unchecked")
    private static <T> BeanMapper<T> mapper(Class<T> clazz) {
        return (BeanMapper<T>) mappers.computeIfAbsent(clazz, BeanMapper::new);
    }

    private static final class BeanMapper<T> {
        private final Class<T> clazz;
        private final boolean ignoreExtraProperties;
        /** Property names in the order found, from getters and public fields. */
        private final List<String> properties = new ArrayList<>();
        private final Map<String, Method> getters = new LinkedHashMap<>();
        private final Map<String, Method> setters = new HashMap<>();
        private final Map<String, Field> fields = new HashMap<>();

        BeanMapper(Class<T> clazz) {
            this.clazz = clazz;
            // Only @IgnoreExtraProperties is read here; a class marked @ThrowOnExtraProperties,
            // which makes the real client throw on an unknown key, still just gets the warning in
            // deserialize.
            this.ignoreExtraProperties = clazz.isAnnotationPresent(IgnoreExtraProperties.class);
            for (Method method : clazz.getMethods()) {
                if (isGetter(method)) {
                    String name = propertyName(method.getName());
                    addProperty(name);
                    getters.put(name, method);
                }
            }
            for (Field field : clazz.getFields()) {
                if (isIncluded(field)) {
                    addProperty(field.getName());
                }
            }
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (isSetter(method)) {
                        String name = propertyName(method.getName());
                        if (properties.contains(name) && !setters.containsKey(name)) {
                            method.setAccessible(true);
                            setters.put(name, method);
                        }
                    }
                }
                for (Field field : c.getDeclaredFields()) {
                    String name = field.getName();
                    if (properties.contains(name) && !fields.containsKey(name)
                            && !Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Exclude.class)) {
                        field.setAccessible(true);
                        fields.put(name, field);
                    }
                }
            }
        }

        private void addProperty(String name) {
            if (properties.contains(name)) {
                throw new DatabaseException("Found conflicting getters or fields for property " + name + " on class " + clazz.getName());
            }
            properties.add(name);
        }

        Map<String, Object> serialize(Object o) {
            Map<String, Object> result = new HashMap<>();
            for (String name : properties) {
                try {
                    Method getter = getters.get(name);
                    result.put(name, getter != null ? getter.invoke(o) : fields.get(name).get(o));
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new DatabaseException("Can't read property " + name + " of " + clazz.getName(), e);
                }
            }
            return result;
        }

        T deserialize(Map<String, Object> values) {
            T instance;
            try {
                Constructor<T> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
            } catch (NoSuchMethodException e) {
                throw new DatabaseException("Class " + clazz.getName() + " does not define a no-argument constructor.");
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Can't create an instance of " + clazz.getName(), e);
            }
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                String name = entry.getKey();
                try {
                    Method setter = setters.get(name);
                    Field field = fields.get(name);
                    if (setter != null) {
                        setter.invoke(instance, CustomClassMapper.deserialize(entry.getValue(), setter.getGenericParameterTypes()[0]));
                    } else if (field != null) {
                        field.set(instance, CustomClassMapper.deserialize(entry.getValue(), field.getGenericType()));
                    } else if (!ignoreExtraProperties) {
                        Log.w("ClassMapper", "No setter/field for " + name + " found on class " + clazz.getName());
                    }
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new DatabaseException("Can't set property " + name + " of " + clazz.getName(), e);
                }
            }
            return instance;
        }

        private static boolean isGetter(Method method) {
            String name = method.getName();
            return (name.startsWith("get") || name.startsWith("is"))
                    && method.getDeclaringClass() != Object.class
                    // framework interfaces' hidden defaults (Parcelable.getStability) aren't seen on a device
                    && !method.getDeclaringClass().getName().startsWith("android.")
                    && !Modifier.isStatic(method.getModifiers())
                    && method.getReturnType() != Void.TYPE
                    && method.getParameterTypes().length == 0
                    && !method.isBridge() && !method.isSynthetic()
                    && !method.isAnnotationPresent(Exclude.class);
        }

        private static boolean isSetter(Method method) {
            return method.getName().startsWith("set")
                    && !Modifier.isStatic(method.getModifiers())
                    && method.getReturnType() == Void.TYPE
                    && method.getParameterTypes().length == 1
                    && !method.isBridge() && !method.isSynthetic()
                    && !method.isAnnotationPresent(Exclude.class);
        }

        private static boolean isIncluded(Field field) {
            return field.getDeclaringClass() != Object.class
                    && !Modifier.isStatic(field.getModifiers())
                    && !Modifier.isTransient(field.getModifiers())
                    && !field.isAnnotationPresent(Exclude.class);
        }

        /** getFooBar, isFooBar, setFooBar -> fooBar; getURL -> url (the leading capitals made small). */
        private static String propertyName(String methodName) {
            // No @PropertyName is taken into account, unlike the real client, where that
            // annotation on a getter, setter or field replaces this derived name.
            String prefix = methodName.startsWith("is") ? "is" : methodName.substring(0, 3);
            char[] chars = methodName.substring(prefix.length()).toCharArray();
            for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
                chars[i] = Character.toLowerCase(chars[i]);
            }
            return new String(chars);
        }
    }
}
