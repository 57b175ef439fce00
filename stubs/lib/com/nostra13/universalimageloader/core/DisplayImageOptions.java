// Stand-in for the image-loading library the code was written against (a fork of
// Universal Image Loader whose option members no served version has): how one image is
// shown and cached. A forced download skips the disc cache; "always use stub image" skips
// loading altogether.
package com.nostra13.universalimageloader.core;

public final class DisplayImageOptions {

    final boolean cacheInMemory;
    final boolean cacheOnDisc;
    final int imageOnFail;
    final boolean forseDownload;
    final boolean alwayUseStubImage;

    private DisplayImageOptions(Builder builder) {
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisc = builder.cacheOnDisc;
        imageOnFail = builder.imageOnFail;
        forseDownload = builder.forseDownload;
        alwayUseStubImage = builder.alwayUseStubImage;
    }

    public boolean isForseDownload() {
        return forseDownload;
    }

    public static class Builder {
        private boolean cacheInMemory;
        private boolean cacheOnDisc;
        private int imageOnFail;
        private boolean forseDownload;
        private boolean alwayUseStubImage;

        public Builder cacheInMemory() {
            cacheInMemory = true;
            return this;
        }

        public Builder cacheOnDisc() {
            cacheOnDisc = true;
            return this;
        }

        public Builder showImageOnFail(int imageRes) {
            imageOnFail = imageRes;
            return this;
        }

        public Builder setForseDownload(boolean forseDownload) {
            this.forseDownload = forseDownload;
            return this;
        }

        public Builder alwayUseStubImage(boolean alwayUseStubImage) {
            this.alwayUseStubImage = alwayUseStubImage;
            return this;
        }

        public Builder cloneFrom(DisplayImageOptions options) {
            cacheInMemory = options.cacheInMemory;
            cacheOnDisc = options.cacheOnDisc;
            imageOnFail = options.imageOnFail;
            forseDownload = options.forseDownload;
            alwayUseStubImage = options.alwayUseStubImage;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
