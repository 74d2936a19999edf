package com.veltefen.idocr.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcB;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NfcCardReaderTest {

    private static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00};

    private static Tag tag(int tech) {
        return Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{tech}, new Bundle[]{new Bundle()}, 0L);
    }

    /** ISO-DEP: no tag echoes the request; a connected tag answers it; close disconnects and forgets it. */
    @Test
    public void isoDepConnectTransceiveClose() {
        NfcCardReader reader = NfcCardReader.getInstance();
        reader.closeNfc();
        assertArrayEquals(SELECT, reader.transceive(NfcType.NFC_ISO_DEP, SELECT));

        reader.connect2(NfcType.NFC_ISO_DEP, tag(TagTechnology.ISO_DEP));
        IsoDep isoDep = NfcCardReader.isoDep;
        assertTrue(isoDep.isConnected());
        byte[] answer = {0x6F, 0x10, (byte) 0x90, 0x00};
        shadowOf(isoDep).setTransceiveResponse(answer);
        assertArrayEquals(answer, reader.transceive(NfcType.NFC_ISO_DEP, SELECT));

        reader.closeNfc();
        assertFalse(isoDep.isConnected());
        assertNull(NfcCardReader.isoDep);
        assertArrayEquals(SELECT, reader.transceive(NfcType.NFC_ISO_DEP, SELECT));
    }

    /** NFC-B (the host has no NFC-B exchange): connect and close, and the echo while no tag is connected. */
    @Test
    public void nfcBConnectCloseAndEcho() {
        NfcCardReader reader = NfcCardReader.getInstance();
        reader.closeNfc();
        assertArrayEquals(SELECT, reader.transceive(NfcType.NFC_B, SELECT));
        reader.connect2(NfcType.NFC_B, tag(TagTechnology.NFC_B));
        NfcB nfcB = NfcCardReader.nfcB;
        assertTrue(nfcB.isConnected());
        reader.closeNfc();
        assertFalse(nfcB.isConnected());
        assertNull(NfcCardReader.nfcB);
    }

    /** While a read is busy: no new connection, the request is echoed, and close keeps the tag open for a later close. */
    @Test
    public void busyReaderNeitherConnectsExchangesNorCloses() {
        NfcCardReader reader = NfcCardReader.getInstance();
        reader.closeNfc();
        reader.connect2(NfcType.NFC_ISO_DEP, tag(TagTechnology.ISO_DEP));
        IsoDep isoDep = NfcCardReader.isoDep;
        shadowOf(isoDep).setTransceiveResponse(new byte[]{(byte) 0x90, 0x00});
        NfcState.setBusy(true);
        try {
            assertArrayEquals(SELECT, reader.transceive(NfcType.NFC_ISO_DEP, SELECT));
            reader.connect2(NfcType.NFC_B, tag(TagTechnology.NFC_B));
            assertNull(NfcCardReader.nfcB);
            reader.closeNfc();
            assertTrue(isoDep.isConnected());
            assertSame(isoDep, NfcCardReader.isoDep);
        } finally {
            NfcState.setBusy(false);
        }
    }
}
