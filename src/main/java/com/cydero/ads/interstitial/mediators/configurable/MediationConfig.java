/*
 * Holds three percentage rates (auto, MoPub, Tapjoy) that must sum to 100, and is built either as
 * the 100/0/0 default or through Builder. Value equality and hashCode are based on all three
 * rates; the controller compares configs with equals to decide whether to invalidate.
 */
package com.cydero.ads.interstitial.mediators.configurable;

/**
 * This is an immutable object that carries mediation percentage configurations for the
 * different mediators.
 */
public class MediationConfig {

    // Configs
    private final int auto;
    private final int mopub;
    private final int tapjoy;

    public static MediationConfig defaultConfig() {
        return new MediationConfig();
    }

    public static Builder newConfig() {
        return new Builder();
    }

    private MediationConfig() {
        this(100, 0, 0);
    }
    private MediationConfig(int auto, int mopub, int tapjoy) {
        this.auto = auto;
        this.mopub = mopub;
        this.tapjoy = tapjoy;

        // Builder fields start at 0, so build() with no setters called sums to 0 and throws. Rates
        // of 50/20/30 pass, but 50/20/20 throws.
        if (auto + mopub + tapjoy != 100) {
            throw new IllegalArgumentException("Mediation Rates must add up to 100");
        }
    }

    public int getTapjoyRate() {
        return tapjoy;
    }
    public int getMopubRate() {
        return mopub;
    }
    public int getAutoRate() {
        return auto;
    }

    @Override
    public boolean equals(Object o) {
        boolean value = false;
        if (o instanceof MediationConfig) {
            MediationConfig config = (MediationConfig)o;
            value = (
                this.getAutoRate() == config.getAutoRate() &&
                this.getMopubRate() == config.getMopubRate() &&
                this.getTapjoyRate() == config.getTapjoyRate()
            );
        }

        return value;
    }

    @Override
    public int hashCode() {
        // For rates in 0..100, each rate fits its own 7-bit slot. Tapjoy 30, MoPub 20 and auto 50
        // give 30*16384 + 20*128 + 50 = 494130.
        return (this.getTapjoyRate() << 14) + (this.getMopubRate() << 7) + this.getAutoRate();
    }

    public static class Builder {

        // Configs
        private int auto;
        private int mopub;
        private int tapjoy;

        public Builder autoPercent(int auto) {
            this.auto = auto;
            return this;
        }
        public Builder mopubPercent(int mopub) {
            this.mopub = mopub;
            return this;
        }
        public Builder tapjoyPercent(int tapjoy) {
            this.tapjoy = tapjoy;
            return this;
        }

        /**
         * The sum check happens only here, in the constructor, so a Builder can hold any values
         * until build is called.
         */
        public MediationConfig build() {
            return new MediationConfig(auto, mopub, tapjoy);
        }

    }
}
