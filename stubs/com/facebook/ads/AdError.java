// Plain stand-in for Facebook Audience Network's AdError (outside code): why a load failed; a
// placement with no ad to serve gets NO_FILL.
package com.facebook.ads;

public class AdError {
	public static final AdError NO_FILL = new AdError("No fill");

	private final String _errorMessage;

	public AdError(String errorMessage) {
		_errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}
}
