// Stand-in for the secure element (SE) in the band's card unit, the chip that holds the transit
// cards. The band hands it each command APDU that comes over FF11 and sends its reply back over
// FF12 (Band.onCardPacket). It keeps the issuer security domain (ISD) with the chip's CPLC, CIN and
// IIN, the security domains (SSD) and card applets installed under it, and each card's file,
// balance and transaction log, and answers the APDUs listed at the top of the card SDK stand-in
// (stubs/sdk/com/zallelio/iface/sdk/apdu/LeisenIfaceOperator.java); anything else gets 6D00.
package stubhost;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SecureElement {
    /** AID of the ISD, also selected by a SELECT with no AID. */
    public static final String ISD = "A000000151000000";
    /** Records kept in a card's log (a cyclic file: the oldest goes). */
    private static final int LOG_SIZE = 10;
    private static int chips;

    /** Card Production Life Cycle data, 42 bytes in hex; the IC serial number differs per chip. */
    public final String cplc;
    public final String cin;
    public final String iin = "0000000000001017";
    private final Map<String, Entry> entries = new LinkedHashMap<>();
    private String selected = ISD;

    /** A security domain or a card applet. */
    private static class Entry {
        final String parent;
        final boolean domain;
        /** Card file (17 bytes in hex) once personalised: number, status, start and expiry date. */
        String file;
        int balance;
        int counter;
        /** Transaction records in hex, newest first. */
        final LinkedList<String> log = new LinkedList<>();

        Entry(String parent, boolean domain) {
            this.parent = parent;
            this.domain = domain;
        }
    }

    public SecureElement() {
        int serial;
        synchronized (SecureElement.class) {
            serial = ++chips;
        }
        String head = String.format("4790D3214700814103006232%08X0001", serial);
        cplc = head + "0".repeat(84 - head.length());
        cin = String.format("10%08X0000000000", serial);
        entries.put(ISD, new Entry(null, true));
    }

    /** The SEID the card platform knows the chip by: IC fabricator and type, serial and batch. */
    public String seid() {
        return cplc.substring(0, 8) + cplc.substring(24, 36);
    }

    /**
     * A card opened earlier: its security domain and applet are installed and personalised with
     * this number (16 digits), start and expiry date (yyyyMMdd) and balance (fen).
     */
    public synchronized void putCard(String ssdAid, String aid, String cardNo, int balance, String start, String expiry) {
        entries.putIfAbsent(ssdAid, new Entry(ISD, true));
        Entry card = new Entry(ssdAid, false);
        card.file = cardNo + "00" + start + expiry;
        card.balance = balance;
        entries.put(aid, card);
    }

    /** The band pays at a reader (terminal: 12 hex digits) at that time: a spend in the card's log. */
    public synchronized void pay(String aid, int fen, String terminal, Calendar when) {
        Entry card = entries.get(aid);
        card.balance -= fen;
        log(card, fen, "06", terminal, when);
    }

    /** Answers one command APDU (hex) with its reply: data and status word. */
    public synchronized String transmit(String apdu) {
        if (apdu.length() < 8) {
            return "6700";
        }
        String header = apdu.substring(0, 8);
        int lc = apdu.length() >= 10 ? Integer.parseInt(apdu.substring(8, 10), 16) : 0;
        String data = apdu.length() >= 10 + 2 * lc ? apdu.substring(10, 10 + 2 * lc) : "";
        Entry current = entries.get(selected);
        if (header.equals("00A40400")) {
            if (data.isEmpty() || entries.containsKey(data)) {
                // Selection answers a bare 9000 with no FCI, while a P2 of 00 asks an ISO 7816-4
                // card to return the FCI template ahead of the status word.
                selected = data.isEmpty() ? ISD : data;
                return "9000";
            }
            return "6A82";
        } else if (header.startsWith("80CA")) {
            String tag = header.substring(4).replaceFirst("^00", "");
            String value = tag.equals("9F7F") ? cplc : tag.equals("45") ? cin : tag.equals("42") ? iin : null;
            if (!selected.equals(ISD)) {
                return "6985";
            }
            return value == null ? "6A88" : tag + String.format("%02X", value.length() / 2) + value + "9000";
        } else if (header.equals("80E60C00")) {
            String aid = aid(data);
            if (!current.domain || aid == null || entries.containsKey(aid)) {
                return "6985";
            }
            entries.put(aid, new Entry(selected, selected.equals(ISD)));
            return "9000";
        } else if (header.equals("80E40000") || header.equals("80E40080")) {
            String aid = aid(data);
            if (!selected.equals(ISD) || ISD.equals(aid)) {
                return "6985";
            } else if (!entries.containsKey(aid)) {
                return "6A88";
            }
            List<String> under = under(aid);
            if (header.endsWith("00") && !under.isEmpty()) {
                return "6985";
            }
            under.forEach(entries::remove);
            entries.remove(aid);
            return "9000";
        } else if (header.equals("80E20000")) {
            if (current.domain) {
                return "6985";
            } else if (data.length() != 34) {
                return "6700";
            }
            current.file = data;
            return "9000";
        }
        if (current.domain || current.file == null) {
            return header.startsWith("00B0") || header.startsWith("00B2") ? "6A82" : "6985";
        } else if (header.equals("00B09500")) {
            return current.file + "9000";
        } else if (header.equals("805C0002")) {
            return String.format("%08X", current.balance) + "9000";
        } else if (header.startsWith("00B2") && header.endsWith("C4")) {
            int n = Integer.parseInt(header.substring(4, 6), 16);
            return n >= 1 && n <= current.log.size() ? current.log.get(n - 1) + "9000" : "6A83";
        } else if (header.equals("80520000") && data.length() == 8) {
            int fen = (int) Long.parseLong(data, 16);
            current.balance += fen;
            log(current, fen, "02", "000000000000", Calendar.getInstance());
            return "9000";
        }
        return "6D00";
    }

    /** The AID in a 4F tag of the command data, or null. */
    private static String aid(String data) {
        if (data.length() < 4 || !data.startsWith("4F")) {
            return null;
        }
        int len = Integer.parseInt(data.substring(2, 4), 16);
        return data.length() < 4 + 2 * len ? null : data.substring(4, 4 + 2 * len);
    }

    /** Everything installed under the AID, at any depth. */
    private List<String> under(String aid) {
        List<String> found = new ArrayList<>();
        for (Map.Entry<String, Entry> e : entries.entrySet()) {
            if (aid.equals(e.getValue().parent)) {
                found.addAll(under(e.getKey()));
                found.add(e.getKey());
            }
        }
        return found;
    }

    /**
     * A record: counter 2, overdraft 3, amount 4 (fen), type 1, terminal 6, date 4 BCD, time 3 BCD.
     */
    private static void log(Entry card, int fen, String type, String terminal, Calendar when) {
        card.counter++;
        String at = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(when.getTime());
        card.log.addFirst(String.format("%04X000000%08X", card.counter, fen) + type + terminal + at);
        if (card.log.size() > LOG_SIZE) {
            card.log.removeLast();
        }
    }
}
