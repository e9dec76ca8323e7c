package compat.me.io;

import java.io.IOException;

/**
 * An HTTP connection: method and headers are set before the request goes out.
 */
public interface HttpLink extends ContentConnection {
	void setRequestMethod(String method) throws IOException;

	void setRequestProperty(String key, String value) throws IOException;

	int getResponseCode() throws IOException;

	String getHeaderField(String name) throws IOException;
}
