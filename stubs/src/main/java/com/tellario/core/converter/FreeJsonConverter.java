package com.tellario.core.converter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

/**
 * Stand-in for the maker's com.tellario.core library: JSON through Jackson.
 */
public class FreeJsonConverter {

	private static final ObjectMapper MAPPER = new ObjectMapper().registerModule(new JavaTimeModule());

	public static String convertObjectToJson(Object object) throws Exception {
		return MAPPER.writeValueAsString(object);
	}

	public static <T> T convertJsonToObject(String json, Class<T> type) throws Exception {
		return MAPPER.readValue(json, type);
	}

}
