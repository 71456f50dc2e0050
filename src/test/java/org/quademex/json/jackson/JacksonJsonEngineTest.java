/*
 * Exercises JacksonJsonEngine across every input and output kind, its defaults, its setters, type
 * aliases, custom serializers and failure handling. JUnit builds a new test instance per method,
 * so each test starts from a fresh engine, and settings changed in one test never reach another.
 * Bean covers plain fields and dates, while Named and NamedImpl cover aliasing.
 */
package org.quademex.json.jackson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.SerializerProvider;
import org.junit.Test;
import org.quademex.json.JsonException;

public class JacksonJsonEngineTest {
	/**
	 * Public fields let the engine read and write without getters. note and when stay null unless
	 * set, which the null and date checks rely on.
	 */
	public static class Bean {
		public int x;
		public String note;
		public Date when;
	}

	public interface Named {
		String getName();
	}

	public static class NamedImpl implements Named {
		public String name;
		public int extra;

		public String getName() {
			return name;
		}
	}

	/**
	 * Shared expected output with no spaces, so the engine's default writing must be compact.
	 */
	private static final String JSON = "{\"x\":7}";

	private final JacksonJsonEngine engine = new JacksonJsonEngine();

	private File tempFile(String content) throws Exception {
		File file = File.createTempFile("engine", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void readsEachInput() throws Exception {
		byte[] data = JSON.getBytes("UTF-8");
		// padded is "[]" + JSON + "[]". Reading from offset 2 for data.length (7) bytes skips the
		// leading array and stops before the trailing one, so x still reads as 7.
		byte[] padded = ("[]" + JSON + "[]").getBytes("UTF-8");
		File file = tempFile(JSON);
		assertEquals(7, engine.readObject(JSON, Bean.class).x);
		assertEquals(7, engine.readObject(data, Bean.class).x);
		assertEquals(7, engine.readObject(padded, 2, data.length, Bean.class).x);
		assertEquals(7, engine.readObject(file, Bean.class).x);
		assertEquals(7, engine.readObject(file.toURI().toURL(), Bean.class).x);
		assertEquals(7, engine.readObject(new ByteArrayInputStream(data), Bean.class).x);
		assertEquals(7, engine.readObject(new StringReader(JSON), Bean.class).x);
		// Repeats each input through the Object overload to check that dispatch picks the right
		// typed read. The stream and reader are new because the earlier ones were consumed.
		Object[] inputs = { JSON, data, file, file.toURI().toURL(),
				new ByteArrayInputStream(data), new StringReader(JSON) };
		for (Object input : inputs) {
			assertEquals(7, engine.readObject(input, Bean.class).x);
		}
	}

	@Test
	public void readsTreeAndParser() throws Exception {
		// The generic read must also accept a parsed tree, an input JsonEngineSupport alone would
		// reject.
		Object tree = new ObjectMapper().readTree(JSON);
		assertEquals(7, engine.readObject(tree, Bean.class).x);
		JsonParser parser = new ObjectMapper().getJsonFactory()
				.createJsonParser("{\"x\":1} {\"x\":2}");
		// The parser holds two objects. The typed read consumes only the first and leaves the
		// parser at the second, which the Object overload then reads as x=2.
		assertEquals(1, engine.readObject(parser, Bean.class).x);
		assertEquals(2, engine.readObject((Object) parser, Bean.class).x);
	}

	@Test
	public void writesEachOutput() throws Exception {
		Bean bean = new Bean();
		bean.x = 7;
		assertEquals(JSON, engine.writeJson(bean));
		File file = tempFile("");
		engine.writeJson(file, bean);
		assertEquals(JSON, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		engine.writeJson(out, bean);
		assertEquals(JSON, out.toString("UTF-8"));
		StringWriter writer = new StringWriter();
		engine.writeJson(writer, bean);
		assertEquals(JSON, writer.toString());
	}

	@Test
	public void defaultsWriteDatePatternAndLeaveOutNulls() throws Exception {
		Bean bean = new Bean();
		bean.when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.parse("2001-02-03 04:05:06");
		String json = engine.writeJson(bean);
		// By default the null note is left out, while the int x appears as 0. Dates use the
		// yyyy-MM-dd HH:mm:ss pattern, which keeps whole seconds, so the read-back Date is equal.
		assertEquals("{\"x\":0,\"when\":\"2001-02-03 04:05:06\"}", json);
		assertEquals(bean.when, engine.readObject(json, Bean.class).when);
	}

	@Test
	public void settersApplyToNextReadAndWrite() throws Exception {
		Bean bean = new Bean();
		bean.when = new SimpleDateFormat("yyyy-MM-dd").parse("2001-02-03");
		// The steps run in order on one engine, and the very next write or read checks each
		// setter. First nulls are included, then a pattern string applies to both writing
		// (03/02/2001) and reading (24/12/1999). After that come a DateFormat object, then
		// indenting, then tolerance of the unknown property z.
		assertFalse(engine.writeJson(bean).contains("note"));
		engine.setIncludeNullValue(true);
		assertTrue(engine.writeJson(bean).contains("\"note\":null"));
		engine.setDateFormat("dd/MM/yyyy");
		assertTrue(engine.writeJson(bean).contains("\"03/02/2001\""));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("1999-12-24"),
				engine.readObject("{\"when\":\"24/12/1999\"}", Bean.class).when);
		engine.setDateFormat(new SimpleDateFormat("yyyyMMdd"));
		assertTrue(engine.writeJson(bean).contains("\"20010203\""));
		engine.setSerializationFeatures(Collections.singletonMap(
				SerializationConfig.Feature.INDENT_OUTPUT, true));
		assertTrue(engine.writeJson(bean).contains("\n"));
		engine.setDeserializationFeatures(Collections.singletonMap(
				DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false));
		assertEquals(1, engine.readObject("{\"x\":1,\"z\":9}", Bean.class).x);
	}

	@Test
	public void typeAliasUsedWhenReadingAndWriting() {
		// Aliases run both ways. Reading Named builds NamedImpl, so extra 2 survives, while
		// writing NamedImpl goes through Named, so only name from getName is written.
		engine.addTypeAlias(Named.class, NamedImpl.class);
		engine.addTypeAlias(NamedImpl.class, Named.class);
		Named named = engine.readObject("{\"name\":\"a\",\"extra\":2}", Named.class);
		assertEquals(2, ((NamedImpl) named).extra);
		assertEquals("{\"name\":\"a\"}", engine.writeJson(named));
	}

	@Test
	public void registeredSerializerAndDeserializerTakeOverTheirClass() {
		engine.addJsonSerializer(Bean.class, new JsonSerializer<Bean>() {
			public void serialize(Bean value, JsonGenerator gen,
					SerializerProvider provider) throws java.io.IOException {
				gen.writeString("x=" + value.x);
			}
		});
		engine.addJsonDeserializer(Bean.class, new JsonDeserializer<Bean>() {
			public Bean deserialize(JsonParser parser, DeserializationContext ctxt)
					throws java.io.IOException {
				Bean bean = new Bean();
				bean.x = Integer.parseInt(parser.getText().substring(2));
				return bean;
			}
		});
		// Round trip through both custom handlers: the deserializer strips "x=" with substring(2)
		// to get 7, and the serializer writes "x=7" back as a JSON string.
		assertEquals("\"x=7\"", engine.writeJson(engine.readObject("\"x=7\"", Bean.class)));
	}

	@Test
	public void failuresEndInJsonException() throws Exception {
		// Each input must fail: a truncated object, empty text, a missing file, an unsupported
		// Integer, null, and the unknown property z, which fails under the fresh engine's
		// defaults.
		Object[] inputs = { "{\"x\":", "", new File("no/such/file.json"),
				Integer.valueOf(1), null, "{\"x\":1,\"z\":9}" };
		for (Object input : inputs) {
			try {
				engine.readObject(input, Bean.class);
				fail("read " + input);
			} catch (JsonException expected) {
			}
		}
	}
}
