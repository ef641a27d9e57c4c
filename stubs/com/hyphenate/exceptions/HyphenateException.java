/*
 * Stand-in for the Hyphenate (Easemob) IM SDK, which no registry serves: thrown when a message
 * lacks the attribute asked for.
 */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public HyphenateException(String message) {
        super(message);
    }
}
