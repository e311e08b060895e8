// Stand-in for the TSM SDK's TSMOperator: security-domain management on the SE (no registry serves it).
package com.laser.tsm.sdk.tsm;

import android.content.Context;
import android.util.Log;

import com.laser.tsm.sdk.apdu.EnumDeviceType;

/**
 * Reads the SE's identity and creates or deletes security domains (SSD) on it, through the
 * ITransApduInterface the app hands in. The APDUs are the SELECT, GET DATA, INSTALL and DELETE
 * listed in the card SDK stand-in's LeisenIfaceOperator. Every call blocks; the int results are
 * SUCCESS (100000) or SE_ERROR, and the String reads throw IllegalStateException when the SE does
 * not answer 9000.
 */
public class TSMOperator {

    private static final String TAG = "TSMOperator";
    private static final int SUCCESS = 100000;
    private static final int SE_ERROR = 100001;
    private static final String SELECT_ISD = "00A4040000";

    private static TSMOperator instance;

    private ITransApduInterface apduInterface;
    private EnumDeviceType deviceType;
    private String deviceModel;
    private String requestUrl;

    public static synchronized TSMOperator getInstance() {
        if (instance == null) {
            instance = new TSMOperator();
        }
        return instance;
    }

    public synchronized void setITransApduInterfaceService(ITransApduInterface apduInterface) {
        this.apduInterface = apduInterface;
    }

    public synchronized void init(Context context, EnumDeviceType deviceType, String deviceModel) {
        this.deviceType = deviceType;
        this.deviceModel = deviceModel;
    }

    public synchronized void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public synchronized String getCPLC() {
        return getData("9F7F");
    }

    /** IC fabricator, IC type, IC serial number and IC batch of the CPLC. */
    public synchronized String getSEID() {
        String cplc = getCPLC();
        if (cplc.length() < 36) {
            throw new IllegalStateException("CPLC too short");
        }
        return cplc.substring(0, 8) + cplc.substring(24, 36);
    }

    public synchronized String getCIN() {
        return getData("45");
    }

    public synchronized String getIIN() {
        return getData("42");
    }

    /** Reports the SE to the TSM: succeeds when the SE answers its CPLC. */
    public synchronized int notifyEseInfoSync() {
        try {
            Log.d(TAG, "sync " + getCPLC() + " model=" + deviceModel + " type=" + deviceType + " url=" + requestUrl);
            return SUCCESS;
        } catch (IllegalStateException e) {
            return SE_ERROR;
        }
    }

    /** Deletes the SSD and everything under it (absent counts as deleted). */
    public synchronized int cascadingDeleteSSD(String ssdAid) {
        return delete(ssdAid, "80");
    }

    /** Deletes the SSD alone (absent counts as deleted). */
    public synchronized int deleteSSD(String ssdAid) {
        return delete(ssdAid, "00");
    }

    /** Creates the SSD under the ISD; an SSD already there counts as created. */
    public synchronized int createSSD(String ssdAid, String cin, String iin) {
        if ("9000".equals(sw(send("00A40400" + lc(ssdAid) + ssdAid + "00")))) {
            return SUCCESS;
        }
        return "9000".equals(sw(send(SELECT_ISD))) && "9000".equals(sw(send("80E60C00" + aidTlvWithLc(ssdAid))))
                ? SUCCESS : SE_ERROR;
    }

    private int delete(String ssdAid, String p2) {
        if (!"9000".equals(sw(send(SELECT_ISD)))) {
            return SE_ERROR;
        }
        String sw = sw(send("80E400" + p2 + aidTlvWithLc(ssdAid)));
        return "9000".equals(sw) || "6A88".equals(sw) ? SUCCESS : SE_ERROR;
    }

    /** Value of a GET DATA object of the ISD (one-byte length). */
    private String getData(String tag) {
        String select = sw(send(SELECT_ISD));
        String reply = send("80CA" + (tag.length() == 4 ? tag : "00" + tag) + "00");
        int start = tag.length() + 2;
        if (!"9000".equals(select) || !"9000".equals(sw(reply)) || !reply.startsWith(tag) || reply.length() < start + 4) {
            throw new IllegalStateException("SE did not answer GET DATA " + tag + ": " + reply);
        }
        return reply.substring(start, reply.length() - 4);
    }

    /** Sends one APDU; the reply in hex ("" when there is no channel or no reply). */
    private String send(String apdu) {
        byte[] reply = null;
        if (apduInterface != null) {
            byte[] bytes = new byte[apdu.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(apdu.substring(2 * i, 2 * i + 2), 16);
            }
            reply = apduInterface.transiveAPDU(bytes);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; reply != null && i < reply.length; i++) {
            sb.append(String.format("%02X", reply[i] & 0xFF));
        }
        Log.d(TAG, apdu + " -> " + sb);
        return sb.toString();
    }

    private static String sw(String reply) {
        return reply.length() < 4 ? "" : reply.substring(reply.length() - 4);
    }

    private static String aidTlvWithLc(String aid) {
        String tlv = "4F" + lc(aid) + aid;
        return lc(tlv) + tlv;
    }

    private static String lc(String hex) {
        return String.format("%02X", hex.length() / 2);
    }
}
