/*
 * Opens a TCP socket to a host and port parsed from a URL string and hands out its streams.
 * configure() fails on a closed socket and otherwise calls setTcpNoDelay(false).
 */
package app.net;

import android.util.Log;

import compat.me.io.SocketLink;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class SocketConnection implements SocketLink {
    private Socket socket;
    
    @Override
    public final OutputStream openOutputStream() throws IOException {
        return this.socket.getOutputStream();
    }
    
    @Override
    public final void close() throws IOException {
        this.socket.close();
    }
    
    @Override
    public final void configure() throws IOException {
        if (this.socket.isClosed()) {
            throw new IOException();
        }
        this.socket.setTcpNoDelay(false);
    }
    
    @Override
    public final InputStream openInputStream() throws IOException {
        return this.socket.getInputStream();
    }
    public SocketConnection() {
    }
    public SocketConnection(String url) throws IOException {
        String host = "";
        int port = 0;
        int index1 = 0;
        if ((index1 = url.indexOf(58)) <= 0) {
            throw new IllegalArgumentException("no ':' in URL");
        }
        url.substring(0, index1);
        // skips the "//" that follows the scheme
        host = url.substring(index1 + 1);
        if ((index1 = host.indexOf(58)) <= 0) {
            Log.w("Connect", "No Port in URL.");
        }
        else {
            port = Integer.parseInt(host.substring(index1 + 1));
            host = host.substring(2, index1);
        }
        this.socket = new Socket(host, port);
    }
}
