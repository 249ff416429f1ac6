/*
 * Parses icon-file data from a URL or an input stream once, at construction, and then exposes each
 * parsed entry as a Swing Icon or an AWT Image. Both constructors go through the readIcons
 * overloads. A URL is opened as a stream, the stream is copied fully into memory, and the memory
 * buffer is handed to IcoReader. Each getter call builds new IcoIcon wrappers.
 */
package com.milaren.utils.ico;

import com.milaren.utils.ico.ico.Ico;
import com.milaren.utils.ico.ico.Icos;
import com.milaren.utils.ico.io.IcoReader;
import com.milaren.utils.ico.io.MemoryBuffer;
import com.milaren.utils.ico.io.RandomAccessData;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class IcoParser {

    /**
     * Set once by a constructor. Both getters read it, so their lists have one element per entry.
     */
    private final Icos icos;

    public IcoParser(URL url) throws IOException {
        icos = readIcons(url);
    }

    public IcoParser(InputStream is) throws IOException {
        icos = readIcons(is);
    }

    private Icos readIcons(URL url) throws IOException {
        InputStream stream = null;
        try {
            stream = url.openStream();
            return readIcons(stream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * Reads the whole stream into memory before parsing it
     */
    private Icos readIcons(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        // Reads until read returns -1. The caller's stream is not closed here.
        int size = is.read(bytes);
        while (size != -1) {
            baos.write(bytes, 0, size);
            size = is.read(bytes);
        }
        // For example, a 3000-byte stream arrives as two full reads and then a 952-byte read.
        MemoryBuffer mem = new MemoryBuffer(baos.toByteArray());
        return readIcons(mem);
    }

    private Icos readIcons(RandomAccessData buffer) throws IOException {
        return IcoReader.readIcoFromBuffer(buffer);
    }

    /**
     * All different icos
     */
    public List<? extends Icon> getIcons() {
        List<Icon> result = new ArrayList<>(icos.size());
        for (Ico ico : icos) {
            result.add(new IcoIcon(ico));
        }
        return result;
    }

    /**
     * All different images
     */
    public List<? extends Image> getImages() {
        List<Image> result = new ArrayList<>(icos.size());
        for (Ico ico : icos) {
            final IcoIcon icon = new IcoIcon(ico);
            // A fresh IcoIcon is made only to get its image.
            result.add(icon.getImage());
        }
        return result;
    }

}
