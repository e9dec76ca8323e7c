package compat.me.io;

// A stream connection with content; no member of its own is used here.
public interface ContentConnection extends StreamConnection {
}
