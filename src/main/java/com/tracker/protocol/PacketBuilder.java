/*
 * Encodes commands for the band as 16-byte frames. Each public builder passes its opcode and
 * argument bytes to frame, which writes them into a new zeroed array, narrows each int to one
 * byte, and hands the array to checksum to fill byte 15. buildIdAndMode and buildRawPacket lay out
 * their bytes themselves but end with the same checksum step. Nothing is shared between calls, and
 * every call returns a new array.
 */
package com.tracker.protocol;

import java.util.Calendar;

/**
 * Builds the band's 16-byte request frames. Byte 0 is the opcode, which the band's reply carries
 * in its own byte 0; byte 15 is the low byte of the sum of bytes 0 to 14; unused bytes are 0.
 */
public class PacketBuilder {

    /**
     * Sets the band's clock, one BCD byte each in the order the 0x41 reply reads it: year within
     * the century, month 1-12, day, hour, minute, second. The band acks with 0x01.
     */
    public static byte[] buildTime(Calendar calendar) {
        // Calendar.MONTH counts from zero, hence the +1. A year of 2024 becomes 24 through % 100,
        // which bcd turns into 0x24. Each field must lie in 0-99 for bcd to give two valid digits.
        return frame(0x01, bcd(calendar.get(Calendar.YEAR) % 100), bcd(calendar.get(Calendar.MONTH) + 1),
                bcd(calendar.get(Calendar.DAY_OF_MONTH)), bcd(calendar.get(Calendar.HOUR_OF_DAY)),
                bcd(calendar.get(Calendar.MINUTE)), bcd(calendar.get(Calendar.SECOND)));
    }

    /**
     * One byte each, in the order the 0x42 reply reads them back: 1 for male, age, height (cm),
     * weight (kg), step length (cm). The band acks with 0x02.
     */
    public static byte[] buildPersonalInfo(boolean male, int age, int height, int weight, int stepLength) {
        // Each value is cast to a single byte, so it must fit in 0-255. A larger value keeps only
        // its low 8 bits: a height of 300 goes out as 44.
        return frame(0x02, male ? 1 : 0, age, height, weight, stepLength);
    }

    /**
     * Asks for the goal of the given type (0 = daily steps); the 0x4B reply holds it in bytes 1-3.
     */
    public static byte[] buildCommand(int type) {
        return frame(0x4B, type);
    }

    /**
     * Asks for the firmware version and model (0x27 reply).
     */
    public static byte[] buildStatusRequest() {
        return frame(0x27);
    }

    /**
     * Asks for the totals of the day dayOffset days back (0 = today): two 0x07 replies.
     */
    public static byte[] buildDayHistoryRequest(int dayOffset) {
        return frame(0x07, dayOffset);
    }

    /**
     * Asks for the 96 quarter-hour records of the day dayOffset days back (0 = today): 0x43 replies.
     */
    public static byte[] buildDaySummaryRequest(int dayOffset) {
        return frame(0x43, dayOffset);
    }

    /**
     * Asks for today's running totals (0x48 reply).
     */
    public static byte[] buildLatestDataRequest() {
        return frame(0x48);
    }

    /**
     * Asks for today's totals (0x09 reply, same layout as 0x48).
     */
    public static byte[] buildSummaryRequest() {
        return frame(0x09);
    }

    /**
     * Reads back the personal info (0x42 reply).
     */
    public static byte[] buildSettingsSyncRequest() {
        return frame(0x42);
    }

    /**
     * Reads alarm slot id (0x24 reply). The mode sits in byte 12, as in the 0x23 set frame.
     */
    public static byte[] buildIdAndMode(int id, int mode) {
        // The frame is filled by hand because mode goes in byte 12, not in byte 2, which is the
        // next byte frame would use.
        byte[] data = new byte[16];
        data[0] = 0x24;
        data[1] = (byte) id;
        data[12] = (byte) mode;
        return checksum(data);
    }

    /**
     * The first 15 bytes of data as given, then the checksum.
     */
    public static byte[] buildRawPacket(byte[] data) {
        byte[] packet = new byte[16];
        // Input longer than 15 bytes is cut to 15, so it never reaches the checksum byte. Shorter
        // input leaves the remaining bytes zero.
        System.arraycopy(data, 0, packet, 0, Math.min(data.length, 15));
        return checksum(packet);
    }

    private static byte[] frame(int... bytes) {
        byte[] data = new byte[16];
        // Arguments fill bytes 0 onward in order. Only the first 15 survive, because checksum then
        // overwrites byte 15.
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        return checksum(data);
    }

    private static byte[] checksum(byte[] data) {
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            // Java bytes are signed, so 0xFF adds -1. The low byte of the total still matches an
            // unsigned sum: 0x01 + 0xFF gives 0 either way.
            sum += data[i];
        }
        // The cast keeps only the low 8 bits of the sum, so a sum of 300 stores 44 (0x2C).
        data[15] = (byte) sum;
        return data;
    }

    /** Two decimal digits as BCD, e.g. 24 gives 0x24. */
    private static int bcd(int value) {
        // For 59 this computes 5 * 16 + 9 = 89, which is 0x59. Only 0-99 give two decimal digits;
        // 100 would give 0xA0.
        return value / 10 * 16 + value % 10;
    }
}
