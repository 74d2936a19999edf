package com.veltefen.idocr.nfc;

/**
 * Base of the NFC card readers (connect to a tag, exchange commands, close).
 */
public abstract class BaseNfc {
}
