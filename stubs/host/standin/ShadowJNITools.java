/*
 * Stand-in for the game's C++ side of JNITools.NativeCallBack, as a Robolectric shadow: keeps
 * the lines the game receives, in order, for a run to read.
 */
package standin;

import com.welvavex.runningHero.JNITools;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(JNITools.class)
public class ShadowJNITools {
    public static final List<String> received = new CopyOnWriteArrayList<String>();

    @Implementation
    protected static void NativeCallBack(String msg) {
        received.add(msg);
    }
}
