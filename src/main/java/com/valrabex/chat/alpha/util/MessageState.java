/*
 * Delivery states that a chat message can be in.
 */
package com.valrabex.chat.alpha.util;

public enum MessageState {
       NEW, SENT, DELIVERED, READ, FAILED
}
