// Stand-in for the maker's serialization library (not available): a small reflection codec that
// reads and writes the @ProtoMember fields of a ProtoEntity in standard protobuf wire format.
// int/short/byte/boolean/long are varints (int32 sign-extended), String/byte[]/nested entities are
// length-delimited, List and array fields are repeated (integer lists also decode packed).
package com.feinno.serialization;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Serializer {
    /** @ProtoMember fields of each class, sorted by tag. */
    private static final Map<Class<?>, Field[]> FIELDS = new ConcurrentHashMap<>();

    private Serializer() {
    }

    public static byte[] encode(Object entity) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        try {
            for (Field f : fields(entity.getClass())) {
                int tag = tag(f);
                Object value = f.get(entity);
                if (value instanceof List) {
                    for (Object e : (List<?>) value) {
                        write(out, tag, e);
                    }
                } else if (value instanceof Object[]) {
                    for (Object e : (Object[]) value) {
                        write(out, tag, e);
                    }
                } else {
                    write(out, tag, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }
        out.flush();
        return bytes.toByteArray();
    }

    public static <T> T decode(Class<T> cls, byte[] data) throws IOException {
        CodedInputStream in = CodedInputStream.newInstance(data);
        try {
            Constructor<T> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            T entity = ctor.newInstance();
            for (int key = in.readTag(); key != 0; key = in.readTag()) {
                Field f = field(cls, WireFormat.getTagFieldNumber(key));
                if (f == null) {
                    in.skipField(key);
                    continue;
                }
                Class<?> type = f.getType();
                if (List.class.isAssignableFrom(type)) {
                    Class<?> element = (Class<?>) ((ParameterizedType) f.getGenericType())
                            .getActualTypeArguments()[0];
                    @SuppressWarnings("unchecked")
                    List<Object> list = (List<Object>) f.get(entity);
                    if (list == null) {
                        list = new ArrayList<>();
                        f.set(entity, list);
                    }
                    if (Number.class.isAssignableFrom(element)
                            && WireFormat.getTagWireType(key) == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
                        int limit = in.pushLimit(in.readRawVarint32()); // packed
                        while (in.getBytesUntilLimit() > 0) {
                            list.add(read(in, element));
                        }
                        in.popLimit(limit);
                    } else {
                        list.add(read(in, element));
                    }
                } else if (type.isArray() && type != byte[].class) {
                    Object old = f.get(entity);
                    int n = old == null ? 0 : Array.getLength(old);
                    Object grown = Array.newInstance(type.getComponentType(), n + 1);
                    if (old != null) {
                        System.arraycopy(old, 0, grown, 0, n);
                    }
                    Array.set(grown, n, read(in, type.getComponentType()));
                    f.set(entity, grown);
                } else {
                    f.set(entity, read(in, type));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    private static void write(CodedOutputStream out, int tag, Object v) throws IOException {
        if (v == null) {
            return;
        }
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            out.writeInt32(tag, ((Number) v).intValue());
        } else if (v instanceof Long) {
            out.writeInt64(tag, (Long) v);
        } else if (v instanceof Boolean) {
            out.writeBool(tag, (Boolean) v);
        } else if (v instanceof String) {
            out.writeString(tag, (String) v);
        } else if (v instanceof byte[]) {
            out.writeByteArray(tag, (byte[]) v);
        } else if (v instanceof ProtoEntity) {
            out.writeByteArray(tag, encode(v));
        } else {
            throw new IOException("unsupported field type " + v.getClass().getName());
        }
    }

    private static Object read(CodedInputStream in, Class<?> type) throws IOException {
        if (type == int.class || type == Integer.class) {
            return in.readInt32();
        } else if (type == short.class || type == Short.class) {
            return (short) in.readInt32();
        } else if (type == byte.class || type == Byte.class) {
            return (byte) in.readInt32();
        } else if (type == long.class || type == Long.class) {
            return in.readInt64();
        } else if (type == boolean.class || type == Boolean.class) {
            return in.readBool();
        } else if (type == String.class) {
            return in.readString();
        } else if (type == byte[].class) {
            return in.readByteArray();
        } else if (ProtoEntity.class.isAssignableFrom(type)) {
            return decode(type, in.readByteArray());
        }
        throw new IOException("unsupported field type " + type.getName());
    }

    private static Field field(Class<?> cls, int tag) {
        for (Field f : fields(cls)) {
            if (tag(f) == tag) {
                return f;
            }
        }
        return null;
    }

    private static int tag(Field f) {
        return f.getAnnotation(ProtoMember.class).value();
    }

    private static Field[] fields(Class<?> cls) {
        Field[] cached = FIELDS.get(cls);
        if (cached == null) {
            List<Field> list = new ArrayList<>();
            for (Field f : cls.getDeclaredFields()) {
                if (f.isAnnotationPresent(ProtoMember.class) && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
            Collections.sort(list, new Comparator<Field>() {
                @Override
                public int compare(Field a, Field b) {
                    return tag(a) - tag(b);
                }
            });
            cached = list.toArray(new Field[0]);
            FIELDS.put(cls, cached);
        }
        return cached;
    }
}
