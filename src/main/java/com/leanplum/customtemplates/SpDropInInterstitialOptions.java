package com.leanplum.customtemplates;

import java.io.InputStream;

/**
 * What a drop-in message shows and how: its HTML, how long it slides in, how long it stays
 * (seconds; zero or less stays until closed) and the action run when it is accepted.
 */
public class SpDropInInterstitialOptions {
    private final InputStream source;
    private final long animationDurationMilliseconds;
    private final int impressionDuration;
    private final Runnable acceptAction;

    public SpDropInInterstitialOptions(InputStream source, long animationDurationMilliseconds,
                                       int impressionDuration, Runnable acceptAction) {
        this.source = source;
        this.animationDurationMilliseconds = animationDurationMilliseconds;
        this.impressionDuration = impressionDuration;
        this.acceptAction = acceptAction;
    }

    public InputStream getSource() {
        return source;
    }

    public long getAnimationDurationMilliseconds() {
        return animationDurationMilliseconds;
    }

    public int getImpressionDuration() {
        return impressionDuration;
    }

    public long getImpressionDurationMilliseconds() {
        return impressionDuration * 1000L;
    }

    public void accept() {
        if (acceptAction != null) {
            acceptAction.run();
        }
    }
}
