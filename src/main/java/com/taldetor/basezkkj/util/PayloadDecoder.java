/*
 * Normalises a push payload string by trimming it.
 */
package com.taldetor.basezkkj.util;

/**
 * Turns a push payload into the message text: the payload is UTF-8 text, trimmed of the blanks and
 * line ends around it.
 */
public class PayloadDecoder {

    public static String decode(String payload) {
        // Null passes through; trim strips characters up to U+0020 at both ends, so " hi\n"
        // becomes "hi".
        return payload == null ? null : payload.trim();
    }
}
