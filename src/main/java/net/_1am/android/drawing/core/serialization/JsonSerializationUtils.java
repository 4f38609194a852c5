package net._1am.android.drawing.core.serialization;

import org.codehaus.jackson.map.ObjectMapper;

public class JsonSerializationUtils {

	/**
	 * The context class loader is switched to clazz's loader only around readValue. Callers cast
	 * the returned Object to clazz.
	 */
	public static Object parseResponseJson(String responseJson, Class<?> clazz) throws Exception {
		// Save the class loader so that you can restore it later
		final ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();

		// Use your application class loader
		Thread.currentThread().setContextClassLoader(clazz.getClassLoader());

		ObjectMapper mapper = new ObjectMapper();
		Object response;
		try {
			response = mapper.readValue(responseJson, clazz);
		} finally {
			// Restore the class loader
			Thread.currentThread().setContextClassLoader(savedLoader);
		}

		return response;
	}

	public static String serializeJson(Object request) throws Exception{
		ObjectMapper mapper = new ObjectMapper();
		return mapper.writeValueAsString(request);
	}

}
