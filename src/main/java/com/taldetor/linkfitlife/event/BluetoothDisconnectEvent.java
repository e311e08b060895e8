/*
 * Empty class with no fields or methods, so its type is the only information it carries.
 */
package com.taldetor.linkfitlife.event;

public class BluetoothDisconnectEvent {
}
