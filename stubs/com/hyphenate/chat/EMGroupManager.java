/*
 * Stand-in for the Hyphenate (Easemob) IM SDK, which no registry serves: this app has no groups,
 * so there is nothing to load.
 */
package com.hyphenate.chat;

public class EMGroupManager {
    public void loadAllGroups() {
    }
}
