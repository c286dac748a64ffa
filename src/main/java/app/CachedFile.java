/*
 * File that carries a cached length, which stays -1 until a length is stored.
 */
package app;

import java.io.File;

public final class CachedFile extends File {
    public long cachedLength = -1L;

    public CachedFile(File dir, String name) {
        super(dir, name);
    }
}
