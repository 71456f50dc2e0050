/*
 * Declares the contract of a JSON engine: reading a typed object from text, bytes, a file, a URL,
 * a stream or a reader; writing an object to a string, file, stream or writer; and settings that
 * shape later reads and writes. JsonEngineSupport routes the generic Object read to the typed
 * overloads, and any failure surfaces as JsonException.
 */
package org.quademex.json;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.text.DateFormat;

/**
 * Reads and writes Java objects as JSON. Every failure ends in a {@link JsonException}.
 * 
 */
public interface JsonEngine {

	/**
	 * Reads from a String, byte[], File, URL, InputStream or Reader.
	 */
	<T> T readObject(Object json, Class<T> type);

	<T> T readObject(String str, Class<T> type);

	<T> T readObject(byte[] data, Class<T> type);

	<T> T readObject(byte[] data, int offset, int len, Class<T> type);

	<T> T readObject(File file, Class<T> type);

	<T> T readObject(URL url, Class<T> type);

	<T> T readObject(InputStream in, Class<T> type);

	<T> T readObject(Reader in, Class<T> type);

	String writeJson(Object value);

	void writeJson(File file, Object value);

	void writeJson(OutputStream out, Object value);

	void writeJson(Writer writer, Object value);

	void setDateFormat(DateFormat dateFormat);

	/**
	 * Reads a value declared as fromType as a toType, and writes a fromType as a toType.
	 */
	void addTypeAlias(Class<?> fromType, Class<?> toType);
}
