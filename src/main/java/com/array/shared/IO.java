package com.array.shared;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

//##################################################
// Stream helpers
//##################################################

public class IO
{
    /**
     * Reads the stream up to its end (for a zip stream: the end of the current entry).
     * The stream is left open.
     */
    public static byte[] loadFile(InputStream is) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = is.read(buf)) > 0)
        {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
