/*
 * Stand-in for the Hyphenate (Easemob) IM SDK, which no registry serves. It keeps the listeners
 * the app adds and removes; deliverMessage hands a message to each of them through
 * onMessageReceived, on the calling thread, as the IM server would when a message arrives.
 */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public void loadAllConversations() {
    }

    public void deliverMessage(EMMessage message) {
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(Collections.singletonList(message));
        }
    }
}
