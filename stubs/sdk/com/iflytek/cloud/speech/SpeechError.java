// Stand-in for the iFlytek SDK's SpeechError: an error code and its description.
package com.iflytek.cloud.speech;

public class SpeechError {
	private final int code;
	private final String description;

	public SpeechError(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getErrorCode() {
		return code;
	}

	public String getErrorDescription() {
		return description;
	}
}
