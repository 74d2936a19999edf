package com.veltefen.idocr.nfc;

import android.nfc.Tag;

/**
 * What an NFC card reader offers: connect to a tag, exchange commands, close.
 */
public abstract class BaseNfc {

    public abstract void connect2(NfcType nfcType, Tag tag);

    public abstract byte[] transceive(NfcType nfcType, byte[] sendBuffer);

    public abstract void closeNfc();
}
