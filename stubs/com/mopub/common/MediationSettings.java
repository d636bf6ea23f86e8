// Stand-in for the MoPub SDK (an ad service, not rebuilt here): settings handed to a rewarded video load.
package com.mopub.common;

public interface MediationSettings {
}
