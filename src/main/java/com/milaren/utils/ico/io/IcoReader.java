/*
 * Builds an Icos from random-access data in three steps. The header is read from offset 0 and must
 * have idReserved 0 and idType 1. The directory entries follow it one after another. Then each
 * entry's image bytes are read from that entry's own offset. A negative length, or bytes that
 * reach past the end of the data, end the read with an IOException.
 */
package com.milaren.utils.ico.io;

import com.milaren.utils.ico.field.Fields;
import com.milaren.utils.ico.ico.Ico;
import com.milaren.utils.ico.ico.IcoFields;
import com.milaren.utils.ico.ico.Icos;
import com.milaren.utils.ico.ico.IcosFields;

import java.io.IOException;

/**
 * Reads an icon file: the header, the directory of entries that follows it, then each entry's
 * image bytes from the offset its directory entry gives.
 */
public final class IcoReader {

    private static final int TYPE_ICON = 1;

    private IcoReader() {
    }

    public static Icos readIcoFromBuffer(RandomAccessData buffer) throws IOException {
        buffer.seek(0);
        IcosFields header = (IcosFields) Fields.asFields(buffer, new IcosFields());
        if (header.getField("idReserved").getInt() != 0 || header.getField("idType").getInt() != TYPE_ICON) {
            throw new IOException("Not an icon file: " + header);
        }

        int count = header.entries();
        // The entries are read in sequence from where the header ends, so all of them are read
        // before the first seek moves the position.
        IcoFields[] entries = new IcoFields[count];
        for (int i = 0; i < count; i++) {
            entries[i] = (IcoFields) Fields.asFields(buffer, new IcoFields());
        }

        Icos icos = new Icos(header);
        for (IcoFields entry : entries) {
            long offset = entry.imageOffset();
            int length = entry.bytesInRes();
            if (length < 0 || offset + length > buffer.size()) {
                throw new IOException("Icon image outside the file: " + entry);
            }
            byte[] bytes = new byte[length];
            buffer.seek(offset);
            if (length > 0 && buffer.read(bytes) != length) {
                throw new IOException("Not all bytes read for " + entry);
            }
            icos.add(new Ico(entry, bytes));
        }
        return icos;
    }

}
