package com.veltefen.idocr.nfc;

/**
 * Whether a card read is in progress; while busy the reader neither connects, exchanges nor
 * closes.
 */
public class NfcState {

    /**
     * volatile, so a change made on one thread is seen by others; there is no locking.
     */
    private static volatile boolean busy = false;

    public static boolean isBusy() {
        return busy;
    }

    public static void setBusy(boolean isBusy) {
        busy = isBusy;
    }
}
