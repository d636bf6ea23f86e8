// Stand-in for the MoPub SDK (an ad service, not rebuilt here): MoPub's in-app browser activity.
package com.mopub.common;

import android.app.Activity;

public class MoPubBrowser extends Activity {
}
