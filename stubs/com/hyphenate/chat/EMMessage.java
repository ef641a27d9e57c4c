/*
 * Stand-in for the Hyphenate (Easemob) IM SDK, which no registry serves: a message with a text
 * body and string attributes (the red-packet notice carries red_id, nickname ...).
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
    private final String body;
    private final Map<String, String> attributes = new HashMap<String, String>();

    public EMMessage(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws HyphenateException {
        String value = attributes.get(key);
        if (value == null) {
            throw new HyphenateException("no attribute " + key);
        }
        return value;
    }

    public String getStringAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return value == null ? defaultValue : value;
    }
}
