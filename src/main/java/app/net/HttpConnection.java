/*
 * Adapts a java.net.HttpURLConnection to the compat connection interfaces: callers set the method
 * and headers, then write a body, read the response, or query the status and headers. The
 * connected flag records that the request has gone out. Reading a header or the status calls
 * connect() on first use, and opening either stream also sets the flag. close() drops the
 * connection, after which every operation throws IOException.
 */
package app.net;

import compat.me.io.Connection;
import compat.me.io.ContentConnection;
import compat.me.io.HttpLink;
import compat.me.io.StreamConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpConnection
implements Connection, StreamConnection, ContentConnection, HttpLink {
    private HttpURLConnection connection;
    private boolean connected = false;
    
    @Override
    public final OutputStream openOutputStream() throws IOException {
        if (this.connection == null) {
            throw new IOException();
        }
        this.connected = true;
        return this.connection.getOutputStream();
    }
    
    @Override
    public final String getHeaderField(String name) throws IOException {
        if (this.connection == null) {
            throw new IOException();
        }
        if (!this.connected) {
            this.connection.connect();
            this.connected = true;
        }
        return this.connection.getHeaderField(name);
    }
    
    @Override
    public final void setRequestProperty(String key, String value) throws IOException {
        // Headers can only be added before the request is sent; for example, setRequestProperty
        // after getResponseCode throws.
        if (this.connection == null || this.connected) {
            throw new IOException();
        }
        this.connection.setRequestProperty(key, value);
    }
    
    @Override
    public final void close() {
        if (this.connection != null) {
            if (this.connection instanceof HttpURLConnection) {
                this.connection.disconnect();
            }
            this.connection = null;
        }
    }
    
    @Override
    public final void setRequestMethod(String method) throws IOException {
        if (this.connection == null) {
            throw new IOException();
        }
        // doOutput must be on for openOutputStream to give a request body stream, and the
        // comparison is case-sensitive.
        if (method.equals("POST")) {
            this.connection.setDoOutput(true);
        }
        if (this.connection instanceof HttpURLConnection) {
            this.connection.setRequestMethod(method);
        }
    }
    
    @Override
    public final int getResponseCode() throws IOException {
        if (this.connection == null) {
            throw new IOException();
        }
        if (!this.connected) {
            this.connection.connect();
            this.connected = true;
        }
        return this.connection instanceof HttpURLConnection ? this.connection.getResponseCode() : 201;
    }
    
    @Override
    public final InputStream openInputStream() throws IOException {
        if (this.connection == null) {
            throw new IOException();
        }
        this.connected = true;
        return this.connection.getInputStream();
    }
    /**
     * new URL throws MalformedURLException, an IOException, for a malformed string, and a non-HTTP
     * connection fails the cast with ClassCastException.
     */
    public HttpConnection(String url) throws IOException {
        URL url1 = new URL(url);
        this.connection = (HttpURLConnection) url1.openConnection();
    }
}
