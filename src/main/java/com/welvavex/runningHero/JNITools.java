package com.welvavex.runningHero;

/**
 * Calls into the game's C++ side.
 */
public class JNITools {

    public static native void NativeCallBack(String msg);
}
