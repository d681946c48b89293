// Plain stand-in for the InMobi SDK's IMErrorCode (outside code): why an ad request failed.
package com.inmobi.monetization;

public enum IMErrorCode {
	INVALID_REQUEST, INTERNAL_ERROR, NETWORK_ERROR, NO_FILL
}
