/*
 * Converts a cached object to and from a byte stream; both directions may throw IOException.
 */
package com.brinedor.girls.Utils.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface CacheSerializer {
	void serializeToOutputStream(final OutputStream os, Object object)throws IOException;;
	Object deserializeFromInputStream(final InputStream is)throws IOException;;
}
