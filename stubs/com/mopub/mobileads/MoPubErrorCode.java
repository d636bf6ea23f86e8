// Stand-in for the MoPub SDK (an ad service, not rebuilt here): the error codes used here.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    NETWORK_TIMEOUT,
    NETWORK_INVALID_STATE,
    CANCELLED,
    VIDEO_NOT_AVAILABLE
}
