// Stand-in for com.google.android.gms.nearby.connection.AdvertisingOptions (play-services-nearby, not served).
package com.google.android.gms.nearby.connection;

public final class AdvertisingOptions {
    private final Strategy strategy;

    public AdvertisingOptions(Strategy strategy) {
        this.strategy = strategy;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    public static final class Builder {
        private Strategy strategy = Strategy.P2P_CLUSTER;

        public Builder setStrategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public AdvertisingOptions build() {
            return new AdvertisingOptions(strategy);
        }
    }
}
