// Part of the replacement server (stand-in for the messaging servers, which can't be had): builds
// and reads the protocol entities by field name, so the server needs no accessors on them.
package replacement;

import java.lang.reflect.Field;

final class Entities {
    private Entities() {
    }

    /** A new entity with the named fields set: build(X.class, "statusCode", 200, "epid", "e1"). */
    static <T> T build(Class<T> type, Object... namesAndValues) {
        try {
            T entity = type.getDeclaredConstructor().newInstance();
            for (int i = 0; i < namesAndValues.length; i += 2) {
                set(entity, (String) namesAndValues[i], namesAndValues[i + 1]);
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object entity, String name, Object value) {
        try {
            field(entity.getClass(), name).set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object entity, String name) {
        try {
            return (T) field(entity.getClass(), name).get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(type.getSimpleName() + " has no field " + name);
    }
}
