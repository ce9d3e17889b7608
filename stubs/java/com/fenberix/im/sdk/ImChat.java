/*
 * Stand-in for the IM jar's chat class (the jar can't be had here): its public constructor
 * (Context, boolean) keeps both; the last one made stays readable for a run.
 */
package com.fenberix.im.sdk;

import android.content.Context;

public class ImChat {
    public static volatile ImChat lastCreated = null;

    public final Context context;
    public final boolean isVerTest;

    public ImChat(Context context, boolean isVerTest) {
        this.context = context;
        this.isVerTest = isVerTest;
        lastCreated = this;
    }
}
