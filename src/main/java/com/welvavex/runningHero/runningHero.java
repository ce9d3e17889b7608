/*
 * Launcher activity that stores itself in the static mainActivity after the Cocos2dx setup in
 * super.onCreate, for code holding no reference to it.
 */
package com.welvavex.runningHero;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity.
 */
public class runningHero extends Cocos2dxActivity {
    public static runningHero mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
    }
}
