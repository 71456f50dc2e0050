/*
 * Mirrors the deserializer side for writing. The serializer for a registered type is built from
 * its alias, so only the alias's properties are written, such as the getter an interface declares.
 */
package org.quademex.json.jackson;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.BeanProperty;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.ser.CustomSerializerFactory;
import org.codehaus.jackson.type.JavaType;

/**
 * Serializer factory that writes a value of a source type as its alias type is written, such
 * as an implementation through the interface it implements.
 * 
 */
public class AliasSerializerFactory extends CustomSerializerFactory {
	private Map<Class<?>, Class<?>> aliases = new HashMap<Class<?>, Class<?>>();

	public void addAlias(Class<?> fromType, Class<?> toType) {
		aliases.put(fromType, toType);
	}

	@Override
	public JsonSerializer<Object> createSerializer(SerializationConfig config,
			JavaType type, BeanProperty property) throws JsonMappingException {
		// Only the exact raw class matches. With no alias, the requested type goes to the
		// superclass unchanged.
		Class<?> toType = aliases.get(type.getRawClass());
		if (toType != null) {
			type = config.constructType(toType);
		}
		return super.createSerializer(config, type, property);
	}
}
