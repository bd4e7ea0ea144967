// Stand-in for the GDT ad SDK's video options, an ad service that can't be had here.
package com.qq.e.ads.cfg;

public class VideoOption {

    public static class AutoPlayPolicy {
        public static final int WIFI = 0;
        public static final int ALWAYS = 1;
        public static final int NEVER = 2;
    }

    public static class VideoPlayPolicy {
        public static final int UNKNOWN = 0;
        public static final int AUTO = 1;
        public static final int MANUAL = 2;
    }

    private final int autoPlayPolicy;
    private final boolean autoPlayMuted;
    private final boolean detailPageMuted;

    private VideoOption(Builder builder) {
        autoPlayPolicy = builder.autoPlayPolicy;
        autoPlayMuted = builder.autoPlayMuted;
        detailPageMuted = builder.detailPageMuted;
    }

    public int getAutoPlayPolicy() {
        return autoPlayPolicy;
    }

    @Override
    public String toString() {
        return "autoPlayPolicy=" + autoPlayPolicy + " autoPlayMuted=" + autoPlayMuted + " detailPageMuted=" + detailPageMuted;
    }

    public static class Builder {
        private int autoPlayPolicy = AutoPlayPolicy.WIFI;
        private boolean autoPlayMuted = true;
        private boolean detailPageMuted;

        public Builder setAutoPlayMuted(boolean autoPlayMuted) {
            this.autoPlayMuted = autoPlayMuted;
            return this;
        }

        public Builder setAutoPlayPolicy(int autoPlayPolicy) {
            this.autoPlayPolicy = autoPlayPolicy;
            return this;
        }

        public Builder setDetailPageMuted(boolean detailPageMuted) {
            this.detailPageMuted = detailPageMuted;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
