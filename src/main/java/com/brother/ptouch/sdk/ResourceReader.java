/*
 * Reads a classpath resource fully into a String using the platform default charset, and returns
 * null when the resource is not found.
 */
package com.brother.ptouch.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class ResourceReader {
    public String readResourceAsString(String resourceName) throws IOException {
        final InputStream fileIn = ResourceReader.class.getClassLoader().getResourceAsStream(resourceName);
        if (fileIn == null) {
            return null;
        }
        try {
            try (InputStreamReader streamIn = new InputStreamReader(fileIn)) {
                StringBuilder out = new StringBuilder();
                char c[] = new char[512];
                int l;
                // read returns -1 only at end of stream, so the loop appends chunks of up to 512
                // characters until then.
                while((l = streamIn.read(c)) >= 0) {
                    out.append(c, 0, l);
                }
                return out.toString();
            }
        } finally {
            fileIn.close();
        }
    }
}
