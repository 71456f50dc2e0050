/*
 * Keeps a map from declared types to substitute types. Whenever a bean deserializer is built, it
 * swaps in the substitute before the superclass builds it, so reading an interface yields its
 * registered implementation.
 */
package org.quademex.json.jackson;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.BeanProperty;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializerProvider;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.deser.CustomDeserializerFactory;
import org.codehaus.jackson.type.JavaType;

/**
 * Deserializer factory that builds an alias type where its source type is read, such as an
 * implementation where an interface is declared.
 * 
 */
public class AliasDeserializerFactory extends CustomDeserializerFactory {
	private Map<Class<?>, Class<?>> aliases = new HashMap<Class<?>, Class<?>>();

	public void addAlias(Class<?> fromType, Class<?> toType) {
		aliases.put(fromType, toType);
	}

	@Override
	public JsonDeserializer<Object> createBeanDeserializer(
			DeserializationConfig config, DeserializerProvider provider,
			JavaType type, BeanProperty property) throws JsonMappingException {
		// Lookup is by exact raw class, so a subclass of a registered type is not aliased. A
		// second addAlias for the same source replaces the first.
		Class<?> toType = aliases.get(type.getRawClass());
		if (toType != null) {
			type = config.constructType(toType);
		}
		return super.createBeanDeserializer(config, provider, type, property);
	}
}
