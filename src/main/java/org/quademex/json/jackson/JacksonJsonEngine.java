/*
 * Adapts a Jackson 1.x ObjectMapper to the JsonEngine interface. It reads JSON from strings, byte
 * ranges, files, URLs, streams, readers, trees and parsers into typed objects, and writes objects
 * to strings, files, streams and writers. The constructor builds one mapper with alias-aware
 * deserializer and serializer factories and links it to the JsonFactory. Date format, null
 * inclusion and feature settings are kept in fields and pushed into the mapper by configure, which
 * the constructor and each setter run. Each Jackson call here wraps any exception it throws in
 * JsonException.
 */
package org.quademex.json.jackson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.deser.StdDeserializerProvider;
import org.quademex.json.JsonEngine;
import org.quademex.json.JsonEngineSupport;
import org.quademex.json.JsonException;

/**
 * 基于Jackson实现的JSON引擎.
 * 
 */
public class JacksonJsonEngine extends JsonEngineSupport implements JsonEngine {
	/**
	 * One factory is shared by the mapper and by readObject(JsonNode), which builds its generator
	 * from it.
	 */
	private JsonFactory jsonFactory;
	private ObjectMapper objectMapper;

	/**
	 * These are kept as fields so aliases and custom (de)serializers can be registered on them
	 * after the mapper is built.
	 */
	private AliasDeserializerFactory aliasDeserializationFactory;
	private AliasSerializerFactory aliasSerializationFactory;

	/**
	 * Both maps start empty, so the mapper's own feature defaults hold until a setter supplies
	 * entries. Every key must map to a non-null Boolean, because configure unboxes each value.
	 */
	private Map<SerializationConfig.Feature, Boolean> serializationFeatures = new HashMap<SerializationConfig.Feature, Boolean>();
	private Map<DeserializationConfig.Feature, Boolean> deserializationFeatures = new HashMap<DeserializationConfig.Feature, Boolean>();

	private DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * False maps to NON_NULL in configure, so properties whose value is null are left out of the
	 * output.
	 */
	private boolean includeNullValue = false;

	public JacksonJsonEngine() {

		this.jsonFactory = new JsonFactory();

		aliasDeserializationFactory = new AliasDeserializerFactory();
		aliasSerializationFactory = new AliasSerializerFactory();

		// The factories are created first so they can be installed on the mapper here.
		objectMapper = new ObjectMapper(jsonFactory);
		objectMapper.setDeserializerProvider(new StdDeserializerProvider(
				this.aliasDeserializationFactory));
		objectMapper.setSerializerFactory(this.aliasSerializationFactory);

		// With the mapper set as codec, parsers and generators made by this factory can bind
		// objects and trees themselves.
		jsonFactory.setCodec(objectMapper);
		// Runs last, once the mapper and its providers are in place.
		configure();
	}

	/**
	 * Copies the date format, null inclusion and features into the mapper; each setter calls it
	 * again, so a setting applies from the next read or write on.
	 */
	private void configure() {
		SerializationConfig serializationCfg = objectMapper
				.getSerializationConfig();
		DeserializationConfig deserializationCfg = objectMapper
				.getDeserializationConfig();
		// The same DateFormat instance serves both writing and reading, so dates written here
		// parse back with the same pattern, "yyyy-MM-dd HH:mm:ss" unless setDateFormat changes it.
		serializationCfg.setDateFormat(dateFormat);
		serializationCfg
				.setSerializationInclusion(this.includeNullValue ? JsonSerialize.Inclusion.ALWAYS
						: JsonSerialize.Inclusion.NON_NULL);
		deserializationCfg.setDateFormat(dateFormat);

		// Only keys present in the map are set. A feature left out of a map passed later keeps the
		// value last applied to the shared config.
		for (SerializationConfig.Feature f : this.serializationFeatures.keySet()) {
			serializationCfg.set(f, this.serializationFeatures.get(f)
					.booleanValue());
		}

		for (DeserializationConfig.Feature f : this.deserializationFeatures
				.keySet()) {
			deserializationCfg.set(f, this.deserializationFeatures.get(f)
					.booleanValue());
		}
		// Bean serializers keep the null inclusion they were built with.
		objectMapper.getSerializerProvider().flushCachedSerializers();
	}

	/**
	 * 支持JsonNode,JsonParser的输入
	 */
	@Override
	public <T> T readObject(Object json, Class<T> type) {
		// Overloads are chosen at compile time, so a tree or parser passed as Object lands here
		// and is routed by its runtime type; other inputs go to the superclass.
		if (json instanceof JsonNode) {
			return readObject((JsonNode) json, type);
		} else if (json instanceof JsonParser) {
			return readObject((JsonParser) json, type);
		} else {
			return super.readObject(json, type);
		}
	}

	@Override
	public <T> T readObject(String str, Class<T> type) {
		try {
			return objectMapper.readValue(str, type);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	@Override
	public <T> T readObject(byte[] data, Class<T> type) {
		try {
			// Parses the whole array, from offset 0 up to data.length.
			return objectMapper.readValue(data, 0, data.length, type);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	@Override
	public <T> T readObject(byte[] data, int offset, int len, Class<T> type) {
		try {
			return objectMapper.readValue(data, offset, len, type);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	@Override
	public <T> T readObject(File file, Class<T> type) {
		try {
			return objectMapper.readValue(file, type);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	@Override
	public <T> T readObject(URL url, Class<T> type) {
		try {
			return objectMapper.readValue(url, type);
		} catch (Exception e) {
			throw new JsonException(e);
		}

	}

	@Override
	public <T> T readObject(InputStream in, Class<T> type) {
		try {
			return objectMapper.readValue(in, type);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	@Override
	public <T> T readObject(Reader in, Class<T> type) {
		try {
			return objectMapper.readValue(in, type);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	public <T> T readObject(JsonNode jsonNode, Class<T> type) {
		try {
			// Serializes the tree to UTF-8 bytes in memory and then parses those bytes again with
			// the mapper, so the tree goes through the same configured deserializers as any other
			// input.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			JsonGenerator generator = jsonFactory.createJsonGenerator(out,
					JsonEncoding.UTF8);
			generator.writeTree(jsonNode);
			// The generator buffers its output; without this flush, out could hold only part of
			// the tree, or nothing at all.
			generator.flush();
			return objectMapper.readValue(
					new ByteArrayInputStream(out.toByteArray()), type);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	public <T> T readObject(JsonParser jsonParser, Class<T> type) {
		try {
			return objectMapper.readValue(jsonParser, type);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	@Override
	public String writeJson(Object value) {
		try {
			// Output follows the current null inclusion and date format set by configure.
			return objectMapper.writeValueAsString(value);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	@Override
	public void writeJson(File file, Object value) {
		try {
			objectMapper.writeValue(file, value);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	@Override
	public void writeJson(OutputStream out, Object value) {
		try {
			objectMapper.writeValue(out, value);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	@Override
	public void writeJson(Writer writer, Object value) {
		try {
			objectMapper.writeValue(writer, value);
		} catch (Exception e) {
			throw new JsonException(e);
		}
	}

	@Override
	public void setDateFormat(DateFormat dateFormat) {
		// One instance serves both writing and reading, so changing it here changes both
		// directions at once.
		this.dateFormat = dateFormat;
		configure();
	}

	public void setDateFormat(String dateFormat) {
		// SimpleDateFormat rejects an invalid pattern here, before the field is assigned, so the
		// old format stays in place.
		this.dateFormat = new SimpleDateFormat(dateFormat);
		configure();
	}

	public void setIncludeNullValue(boolean includeNullValue) {
		this.includeNullValue = includeNullValue;
		configure();
	}

	@Override
	public void addTypeAlias(Class<?> fromType, Class<?> toType) {
		// The same pair is registered on both factories so that reading and writing resolve
		// fromType the same way. No configure call is needed, since the mapper already holds these
		// factories.
		aliasDeserializationFactory.addAlias(fromType, toType);
		aliasSerializationFactory.addAlias(fromType, toType);
	}

	public <T> void addJsonDeserializer(Class<T> forClass,
			JsonDeserializer<T> deserializer) {
		// Registers on the deserializer factory only; writing that class is unaffected.
		aliasDeserializationFactory.addSpecificMapping(forClass, deserializer);
	}

	public <T> void addJsonSerializer(Class<T> forClass,
			JsonSerializer<T> serializer) {
		aliasSerializationFactory.addSpecificMapping(forClass, serializer);
	}

	public void setSerializationFeatures(
			Map<SerializationConfig.Feature, Boolean> serializationFeatures) {
		// The caller's map is kept by reference, not copied, and configure only reads it when it
		// runs.
		this.serializationFeatures = serializationFeatures;
		configure();
	}

	public void setDeserializationFeatures(
			Map<DeserializationConfig.Feature, Boolean> deserializationFeatures) {
		this.deserializationFeatures = deserializationFeatures;
		configure();
	}
}
