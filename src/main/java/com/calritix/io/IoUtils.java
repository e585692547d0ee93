package com.calritix.io;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {
    /**
     * Closes all closeable objects, printing the stack trace of any IOException.
     */
    public static void closeAll(final Closeable[] closeables) {
        // One failing close does not stop the rest; each IOException is only printed.
        for (final Closeable closeable : closeables) {
            try {
                closeable.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }
}
