package com.cydero.ads.banner.prebid;

import android.text.TextUtils;

import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the keywords of the latest AppNexus prebid bid and adds them to, or strips them from, a
 * banner's MoPub keywords. It holds none until a bid is handed to it.
 */
public class AppnexusPrebid {
    private String bidKeywords;

    public void setBidKeywords(String keywords) {
        bidKeywords = keywords;
    }

    public void setPreBidKeywords(MoPubView view) {
        if (bidKeywords == null) return;
        removePreBidKeywords(view);
        String keywords = view.getKeywords();
        view.setKeywords(TextUtils.isEmpty(keywords) ? bidKeywords : keywords + "," + bidKeywords);
    }

    public void removePreBidKeywords(MoPubView view) {
        if (bidKeywords == null || view.getKeywords() == null) return;
        List<String> kept = new ArrayList<>(Arrays.asList(view.getKeywords().split(",")));
        kept.removeAll(Arrays.asList(bidKeywords.split(",")));
        view.setKeywords(TextUtils.join(",", kept));
    }
}
