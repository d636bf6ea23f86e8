/*
 * Reads a stream to its end into a byte array, 4096 bytes at a time, and leaves closing the stream
 * to the caller.
 */
package com.leanplum.customtemplates.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class InputStreamConverter {
    private InputStreamConverter() {
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // read returns -1 only at end of stream, and a short read copies only the bytes it filled.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
