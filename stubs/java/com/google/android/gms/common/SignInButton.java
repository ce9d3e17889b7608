/* Stand-in for Google Play services' SignInButton: a plain button. */
package com.google.android.gms.common;

import android.content.Context;
import android.widget.Button;

import com.google.android.gms.common.api.Scope;

public class SignInButton extends Button {
    public static final int SIZE_STANDARD = 0;

    public SignInButton(Context context) {
        super(context);
        setText("Sign in with Google");
    }

    /**
     * Ignored here; the real button resizes itself.
     */
    public void setSize(int buttonSize) {
    }

    public void setScopes(Scope[] scopes) {
    }
}
