// Stand-in for the JavaStruct library's JavaStruct (not served by the Maven mirror), written from
// the tree's @StructClass classes: it packs their @StructField fields (byte, short, int, arrays of
// them of any depth, nested struct classes) in field order, big-endian, with no padding.
package struct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class JavaStruct {

    private JavaStruct() {
    }

    /**
     * Returns the bytes of the @StructField fields of obj, in ascending order, big-endian.
     */
    public static byte[] pack(Object obj) throws StructException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            writeStruct(out, obj);
            out.flush();
        } catch (IOException e) {
            throw new StructException("pack failed: " + e.getMessage(), e);
        }
        return bytes.toByteArray();
    }

    /**
     * Fills the @StructField fields of obj from the start of data; bytes beyond the struct are
     * ignored, too few bytes throw StructException.
     */
    public static void unpack(Object obj, byte[] data) throws StructException {
        if (data == null) {
            throw new StructException("unpack: no data");
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            readStruct(in, obj);
        } catch (EOFException e) {
            throw new StructException("unpack: " + data.length + " bytes are too few for "
                    + obj.getClass().getName(), e);
        } catch (IOException e) {
            throw new StructException("unpack failed: " + e.getMessage(), e);
        }
    }

    private static List<Field> structFields(Class<?> type) throws StructException {
        if (!type.isAnnotationPresent(StructClass.class)) {
            throw new StructException(type.getName() + " is not a @StructClass");
        }
        List<Field> fields = new ArrayList<Field>();
        for (Field f : type.getDeclaredFields()) {
            if (f.isAnnotationPresent(StructField.class) && !Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        Collections.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return Integer.compare(a.getAnnotation(StructField.class).order(),
                        b.getAnnotation(StructField.class).order());
            }
        });
        return fields;
    }

    private static void writeStruct(DataOutputStream out, Object obj) throws StructException, IOException {
        if (obj == null) {
            throw new StructException("pack: null struct");
        }
        for (Field f : structFields(obj.getClass())) {
            try {
                writeValue(out, f.getType(), f.get(obj), f.getName());
            } catch (IllegalAccessException e) {
                throw new StructException("pack: cannot read " + f.getName(), e);
            }
        }
    }

    private static void writeValue(DataOutputStream out, Class<?> type, Object value, String name)
            throws StructException, IOException {
        if (type == byte.class) {
            out.writeByte((Byte) value);
        } else if (type == short.class) {
            out.writeShort((Short) value);
        } else if (type == int.class) {
            out.writeInt((Integer) value);
        } else if (type.isArray()) {
            if (value == null) {
                throw new StructException("pack: array " + name + " is null");
            }
            Class<?> element = type.getComponentType();
            if (element == byte.class) {
                out.write((byte[]) value);
            } else {
                int length = Array.getLength(value);
                for (int i = 0; i < length; i++) {
                    writeValue(out, element, Array.get(value, i), name);
                }
            }
        } else if (type.isAnnotationPresent(StructClass.class)) {
            writeStruct(out, value);
        } else {
            throw new StructException("pack: unsupported type " + type.getName() + " of " + name);
        }
    }

    private static void readStruct(DataInputStream in, Object obj) throws StructException, IOException {
        if (obj == null) {
            throw new StructException("unpack: null struct");
        }
        for (Field f : structFields(obj.getClass())) {
            try {
                Class<?> type = f.getType();
                if (type.isArray() || type.isAnnotationPresent(StructClass.class)) {
                    // Arrays and nested structs are filled in place, so their sizes come from the
                    // object the caller made.
                    Object value = f.get(obj);
                    if (value == null) {
                        throw new StructException("unpack: field " + f.getName() + " is null");
                    }
                    readInto(in, type, value, f.getName());
                } else {
                    f.set(obj, readPrimitive(in, type, f.getName()));
                }
            } catch (IllegalAccessException e) {
                throw new StructException("unpack: cannot write " + f.getName(), e);
            }
        }
    }

    private static void readInto(DataInputStream in, Class<?> type, Object value, String name)
            throws StructException, IOException {
        if (type.isArray()) {
            Class<?> element = type.getComponentType();
            if (element == byte.class) {
                in.readFully((byte[]) value);
                return;
            }
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                if (element.isArray() || element.isAnnotationPresent(StructClass.class)) {
                    Object item = Array.get(value, i);
                    if (item == null) {
                        throw new StructException("unpack: element " + i + " of " + name + " is null");
                    }
                    readInto(in, element, item, name);
                } else {
                    Array.set(value, i, readPrimitive(in, element, name));
                }
            }
        } else {
            readStruct(in, value);
        }
    }

    private static Object readPrimitive(DataInputStream in, Class<?> type, String name)
            throws StructException, IOException {
        if (type == byte.class) {
            return in.readByte();
        } else if (type == short.class) {
            return in.readShort();
        } else if (type == int.class) {
            return in.readInt();
        }
        throw new StructException("unpack: unsupported type " + type.getName() + " of " + name);
    }
}
