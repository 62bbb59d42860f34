/*
 * Groups a cancellation query interface and an unchecked exception for signalling cancellation.
 */
package com.common.unit.thread;

public interface Callback {

    public interface Cancelable {
        boolean isCancelled();
    }


    public static class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }

    }
}
