/*
 * Holds one NFC connection to a tag, as NfcB or IsoDep, in static fields shared through a lazily
 * created singleton. Callers connect2 with a tag and type, send raw command bytes through
 * transceive with the same type, and then call closeNfc. Each method checks NfcState.isBusy and
 * leaves the connection untouched while it reports busy. Lombok's SneakyThrows lets IOExceptions
 * from connect and transceive escape without being declared.
 */
package com.veltefen.idocr.nfc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcB;

import lombok.SneakyThrows;

public class NfcCardReader extends BaseNfc {
    /**
     * Static, so every caller shares the same connection; each connect2 overwrites the field for
     * its type.
     */
    public static NfcB nfcB;
    public static NfcCardReader instance = null;
    public static IsoDep isoDep;

    /**
     * The first call creates the instance under the class lock, and later calls return that same
     * instance.
     */
    public static NfcCardReader getInstance() {
        if (instance == null) {
            synchronized (NfcCardReader.class) {
                if (instance == null) {
                    instance = new NfcCardReader();
                }
            }
        }
        return instance;
    }

    public void closeNfc(){
        try {
            // Close is skipped while NfcState reports busy, and the references are kept so a later
            // close can still close them.
            if (nfcB!=null&&!NfcState.isBusy()&&nfcB.isConnected()){
                nfcB.close();
            }
            if (isoDep!=null&&!NfcState.isBusy()&&isoDep.isConnected()){
                isoDep.close();
            }
        }  catch (Exception e) {
        } finally {
            // The references are cleared in finally, so this runs even when close threw, but not
            // while busy.
            if (nfcB!=null&&!NfcState.isBusy()){
                nfcB=null;
            }
            if (isoDep!=null&&!NfcState.isBusy()){
                isoDep=null;
            }
            Logger.log("closeNFC",Logger.level);
        }
    }

    @SneakyThrows
    public void connect2(NfcType nfcType, Tag tag) {
        // While busy, no tech is fetched and both fields keep their earlier connections.
        if (NfcState.isBusy()) return;
        switch (nfcType) {
            case NFC_B:
                nfcB = NfcB.get(tag);
                nfcB.connect();
                break;
            case NFC_ISO_DEP:
                isoDep = IsoDep.get(tag);
                isoDep.connect();
                break;
        }
    }


    @SneakyThrows
    public byte[] transceive(NfcType nfcType, byte[] sendBuffer) {
        // While busy, nothing is sent and the caller gets back its own array.
        if (NfcState.isBusy()) return sendBuffer;
        // 未连接时原样返回发送的数据
        byte[] recvBuffer = sendBuffer;
        // nfcType picks which stored connection is used, so it must match the type passed to
        // connect2.
        switch (nfcType) {
            case NFC_B:
                if (nfcB != null){
                    Logger.log("-----发出指令了----",Logger.level);
                    recvBuffer = nfcB.transceive(sendBuffer);
                }
                break;
            case NFC_ISO_DEP:
                if (isoDep != null) {
                    recvBuffer = isoDep.transceive(sendBuffer);
                }
                break;
        }
        return recvBuffer;
    }
}
