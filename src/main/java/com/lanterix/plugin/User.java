/*
 * Holds a portal account: its id, name, password, scope and linked Facebook and Google ids, as the
 * sign-in code sets them.
 */
package com.lanterix.plugin;

/**
 * The portal account LoginActivity signs in and the plugin hands to the game.
 */
public class User {
    private int id;
    private String userName;
    private String userPass;
    private String scope;
    private String facebookId;
    private String googleId;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }

    /**
     * The password and the scope can be set but have no getter, so nothing outside this class
     * reads them back.
     */
    public void setUserPass(String userPass) { this.userPass = userPass; }

    public void setScope(String scope) { this.scope = scope; }

    public String getFacebookId() { return facebookId; }
    public void setFacebookId(String facebookId) { this.facebookId = facebookId; }

    public String getGoogleId() { return googleId; }
    public void setGoogleId(String googleId) { this.googleId = googleId; }
}
