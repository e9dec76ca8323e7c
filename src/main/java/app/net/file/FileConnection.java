/*
 * Wraps a File built from a file URI string, plus an open flag that close() clears; malformed or
 * non-file URIs throw IllegalArgumentException.
 */
package app.net.file;

import compat.me.io.file.FileLink;

import java.io.File;
import java.net.URI;

public final class FileConnection implements FileLink {
    private File file;
    private boolean open;
    
    @Override
    public final void close() {
        this.open = false;
    }

    private FileConnection(File file) {
        this.file = file;
        this.open = true;
    }

    public FileConnection(String url) {
        this(new File(URI.create(url)));
    }
}
