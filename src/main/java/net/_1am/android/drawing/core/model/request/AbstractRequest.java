/*
 * Carries a request payload with a client id and a client type. It derives a 32-character client
 * key from the client id and a seed string that each subclass supplies through getClientKeySeed.
 */
package net._1am.android.drawing.core.model.request;

import java.util.Random;

public abstract class AbstractRequest<T> {

	private static final int KEY_LENGTH = 32;
	private static final int KEY_RANDOM_INDEX_1 = 6;			// MUST NOT be the same as 2 or 3
	private static final int KEY_RANDOM_INDEX_2 = 9;			// MUST NOT be the same as 1 or 3
	private static final int KEY_RANDOM_INDEX_3 = 19;			// MUST NOT be the same as 1 or 2
	private String clientId;
	private String clientType;
	private T object;
	
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public String getClientType() {
		return clientType;
	}
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
	
	/**
	 * Makes 29 letters, one for each clientId character 0 to 28, so clientId needs at least 29
	 * characters and the seed must not be empty. Each step adds a seed character, read from the
	 * seed's midpoint onward and wrapping round, and negates it at even positions. It then maps
	 * abs(sum) % 26 onto 'A'..'Z'. Example: 'a' (97) at i=0 with seed 'B' (66) gives 97-66=31,
	 * 31%26=5, 'F'.
	 */
	public String getClientKey() {
		String key = "";
		
		String toEncode = getClientKeySeed();

		int toEncodeStartIndex = toEncode.length()/2;
		int randomIndex1 = 0;
		int randomIndex2 = 0;
		int randomIndex3 = 0;
		
		for (int i=0; i<(KEY_LENGTH-3); i++) {
			int clientIdChar = clientId.charAt(i);
			int toEncodeChar = 0;
			// At positions 6, 9 and 19 a random value replaces the seed character. All three are
			// appended after the 29 letters: the first lies in 'A'..'Z', the other two are raw
			// values from 0 to 25.
			if (i == KEY_RANDOM_INDEX_1) {
				randomIndex1 = new Random().nextInt(26) + 65;
				toEncodeChar = randomIndex1;
			} else if (i == KEY_RANDOM_INDEX_2) {
				randomIndex2 = new Random().nextInt(26);
				toEncodeChar = randomIndex2;
			} else if (i == KEY_RANDOM_INDEX_3) {
				randomIndex3 = new Random().nextInt(26);
				toEncodeChar = randomIndex3;
			} else {
				toEncodeChar = toEncode.charAt((i+toEncodeStartIndex) % toEncode.length());
			}
			if (i%2 == 0) {
				toEncodeChar = toEncodeChar * -1;
			}
			int encodedChar = clientIdChar + toEncodeChar;
			encodedChar = Math.abs(encodedChar);
			
			encodedChar = (encodedChar % 26) + 65;

			key += (char) encodedChar;
		}
		key += (char) randomIndex1;
		key += (char) randomIndex2;
		key += (char) randomIndex3;
		
		return key;
	}
	public T getObject() {
		return object;
	}
	public void setObject(T object) {
		this.object = object;
	}
	
	protected abstract String getClientKeySeed();

}
