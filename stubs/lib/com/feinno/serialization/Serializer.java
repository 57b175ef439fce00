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
    private static final Map<Class<?>, Members> FIELDS = new ConcurrentHashMap<>();

    /** A class's @ProtoMember fields with their tags and, for List fields, element types. */
    private static final class Members {
        final Field[] fields;
        final int[] tags;
        final Class<?>[] elements;
        /** The no-arg constructor, looked up by the first decode. */
        volatile Constructor<?> ctor;

        Members(Field[] fields) {
            this.fields = fields;
            tags = new int[fields.length];
            elements = new Class<?>[fields.length];
            for (int i = 0; i < fields.length; i++) {
                tags[i] = tag(fields[i]);
                if (List.class.isAssignableFrom(fields[i].getType())) {
                    elements[i] = (Class<?>) ((ParameterizedType) fields[i].getGenericType())
                            .getActualTypeArguments()[0];
                }
            }
        }
    }

    private Serializer() {
    }

    public static byte[] encode(Object entity) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        try {
            Members members = members(entity.getClass());
            for (int i = 0; i < members.fields.length; i++) {
                int tag = members.tags[i];
                Object value = members.fields[i].get(entity);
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
            Members members = members(cls);
            Constructor<?> ctor = members.ctor;
            if (ctor == null) {
                ctor = cls.getDeclaredConstructor();
                ctor.setAccessible(true);
                members.ctor = ctor;
            }
            T entity = cls.cast(ctor.newInstance());
            for (int key = in.readTag(); key != 0; key = in.readTag()) {
                int i = index(members, WireFormat.getTagFieldNumber(key));
                if (i < 0) {
                    in.skipField(key);
                    continue;
                }
                Field f = members.fields[i];
                Class<?> type = f.getType();
                if (List.class.isAssignableFrom(type)) {
                    Class<?> element = members.elements[i];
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

    /** The index of the first field with the tag, or -1. */
    private static int index(Members members, int tag) {
        for (int i = 0; i < members.tags.length; i++) {
            if (members.tags[i] == tag) {
                return i;
            }
        }
        return -1;
    }

    private static int tag(Field f) {
        return f.getAnnotation(ProtoMember.class).value();
    }

    private static Members members(Class<?> cls) {
        Members cached = FIELDS.get(cls);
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
            cached = new Members(list.toArray(new Field[0]));
            FIELDS.put(cls, cached);
        }
        return cached;
    }
}
