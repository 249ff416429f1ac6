/*
 * Treats an ordered list of Field objects as one record layout that can be looked up by name and
 * filled in sequence from a RandomAccessData or a ByteArrayInputStream. Its size is the sum of its
 * fields' sizes. The list is kept as given, and the fill methods update those same Field objects
 * rather than building new ones.
 */
package com.milaren.utils.ico.field;

import com.milaren.utils.ico.io.RandomAccessData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

/**
 * A set of fields
 */
public class Fields implements IField {

    private final List<Field> fields;

    public Field getField(String name) throws FieldNotFoundException {
        // Linear scan by name; when names repeat, the first in list order wins.
        for (Field field : fields) {
            if (field.name.equals(name)) {
                return field;
            }
        }
        throw new FieldNotFoundException("Field not found: " + name);
    }

    public Fields(List<Field> fields) {
        this.fields = fields;
    }

    @Override
    public int size() {
        return totalSize();
    }

    private int totalSize() {
        int i = 0;
        for (Field field : fields) {
            i += field.size();
        }
        return i;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Field field : fields) {
            // Every entry, including the last, is followed by ", ".
            sb.append(field.name + "=" + field.getLong());
            sb.append(", ");
        }
        return sb.toString();
    }

    public static void copyRaw(Fields from, Fields to, String fieldName) {
        byte[] bytes = from.getField(fieldName).getBytes();
        // The target ends up sharing the source's array rather than a copy; if the sizes differ,
        // setBytes throws IllegalArgumentException.
        to.getField(fieldName).setBytes(bytes);
    }

    public static Fields asFields(RandomAccessData buffer, Fields icoFields) throws IOException {
        // Reads one consecutive chunk per field in list order, so the list order must match the
        // byte layout. Returns the object it was given.
        for (Field field : icoFields.fields) {
            byte[] bytes = new byte[field.size()];
            buffer.read(bytes);
            field.setBytes(bytes);
        }
        return icoFields;
    }

    public static Fields asFields(ByteArrayInputStream buffer, Fields icoFields) throws IOException {
        for (Field field : icoFields.fields) {
            byte[] bytes = new byte[field.size()];
            int bytesRead = buffer.read(bytes);
            // The field is set before the count check, so after a short read or a -1 at end of
            // data it holds the partly filled, zero-padded bytes when the IOException is thrown.
            field.setBytes(bytes);
            if (field.size() != bytesRead) {
                throw new IOException("Not all bytes read");
            }
        }
        return icoFields;
    }

}
