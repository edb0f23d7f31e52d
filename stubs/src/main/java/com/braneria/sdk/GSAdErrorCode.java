// Stand-in for the Braneria SDK's com.braneria.sdk.GSAdErrorCode: why a fetch failed (LoadTimeoutTask
// reports TIMEOUT).
package com.braneria.sdk;

public enum GSAdErrorCode {
	TIMEOUT
}
