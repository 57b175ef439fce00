// Stand-in for the image-loading library the code was written against (a fork of
// Universal Image Loader whose option members no served version has): why a load failed.
package com.nostra13.universalimageloader.core.assist;

public class FailReason {

    public enum FailType {
        /**
         * Unlike Universal Image Loader, no NETWORK_DENIED, OUT_OF_MEMORY or UNKNOWN here.
         */
        IO_ERROR, DECODING_ERROR
    }

    private final FailType type;
    private final Throwable cause;

    public FailReason(FailType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    public FailType getType() {
        return type;
    }

    public Throwable getCause() {
        return cause;
    }
}
