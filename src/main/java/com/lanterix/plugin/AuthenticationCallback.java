/*
 * Declares five callback methods: one receives a User on success, and the other four receive
 * strings.
 */
package com.lanterix.plugin;

public interface AuthenticationCallback {
    void onAuthenticationSuccess(User u);
    void onAuthenticationFailure(String reason);
    void onNotify(String message, String data);
    void onLoggedOut(String message);
    void onServiceStop(String message);

}
