/*
 * Stand-in for the Hyphenate (Easemob) IM SDK, which no registry serves: an IM sign-in that
 * always succeeds. login answers onSuccess on a background thread, as the app expects (it moves
 * to the UI thread itself); logout has nothing to undo.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient instance = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();

    public static EMClient getInstance() {
        return instance;
    }

    public void login(String userName, String password, final EMCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess();
            }
        }).start();
    }

    public void logout(boolean unbindToken) {
        // nothing is kept for a signed-in user here
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }
}
