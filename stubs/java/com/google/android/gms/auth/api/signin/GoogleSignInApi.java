/*
 * Stand-in for Google Play services' GoogleSignInApi. The account a run signs in with is chosen by
 * chooseAccount (the user's pick on Google's screen); getSignInIntent carries it, and
 * getSignInResultFromIntent reads it back, or a failure when none was chosen.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_EMAIL = "email";

    private static GoogleSignInAccount chosenAccount = null;

    public static synchronized void chooseAccount(GoogleSignInAccount account) {
        chosenAccount = account;
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        synchronized (GoogleSignInApi.class) {
            if (chosenAccount != null) {
                intent.putExtra(EXTRA_ID, chosenAccount.getId());
                intent.putExtra(EXTRA_EMAIL, chosenAccount.getEmail());
            }
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(null, new Status("Sign in cancelled"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL));
        return new GoogleSignInResult(account, new Status("Signed in"));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<Status>(new Status("Signed out"));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        chooseAccount(null);
        return new PendingResult<Status>(new Status("Access revoked"));
    }
}
