/*
 * Supplies the generic read by testing the input's runtime class and calling the matching typed
 * overload, so subclasses implement only the typed reads.
 */
package org.quademex.json;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

/**
 * Base of a JSON engine: hands a generic input to the matching typed overload.
 * 
 */
public abstract class JsonEngineSupport implements JsonEngine {

	/**
	 * Supports String, byte[], File, URL, InputStream and Reader input.
	 */
	@Override
	public <T> T readObject(Object json, Class<T> type) {
		if (json instanceof String) {
			return readObject((String) json, type);
		} else if (json instanceof byte[]) {
			return readObject((byte[]) json, type);
		} else if (json instanceof File) {
			return readObject((File) json, type);
		} else if (json instanceof URL) {
			return readObject((URL) json, type);
		} else if (json instanceof InputStream) {
			return readObject((InputStream) json, type);
		} else if (json instanceof Reader) {
			return readObject((Reader) json, type);
		}
		// Any other input, null included, ends here. A null input puts "null" in the message
		// rather than asking it for its class.
		throw new JsonException("Unsupported JSON input: "
				+ (json == null ? "null" : json.getClass().getName()));
	}
}
