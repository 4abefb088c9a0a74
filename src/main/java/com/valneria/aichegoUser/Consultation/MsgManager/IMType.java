/*
 * Maps the chat message kinds to the integer codes that are stored on messages and sent to the
 * server.
 */
package com.valneria.aichegoUser.Consultation.MsgManager;

public enum IMType {
	TEXT(0), IMAGE(1), VOICE(2);

	int value = 0;

	private IMType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static IMType valueOf(int value) {
		// Any value other than 0 or 1, negative ones included, maps to VOICE.
		return value == TEXT.getValue() ? TEXT : value == IMAGE.getValue() ? IMAGE : VOICE;
	}
}
