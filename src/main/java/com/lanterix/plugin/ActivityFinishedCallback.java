/*
 * Declares a single no-argument callback method, onActivityFinished, for implementers.
 */
package com.lanterix.plugin;

public interface ActivityFinishedCallback {
    void onActivityFinished();
}
