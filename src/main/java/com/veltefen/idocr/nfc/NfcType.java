package com.veltefen.idocr.nfc;

/**
 * The tag technologies a reader connects with.
 */
public enum NfcType {
    /**
     * The names follow Android's NfcB and IsoDep tag technologies.
     */
    NFC_B, NFC_ISO_DEP
}
