/*
 * Checked exception that only carries a message string, handed to Exception.
 */
package com.taldetor.linkfitlife.utils;

public class CardException extends Exception{

    public CardException(String msg) {
        super(msg);
    }
}
