// Stand-in for the MoPub SDK (an ad service, not rebuilt here): one of the activities MoPub shows ads in.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubActivity extends Activity {
}
