/*
 * Stand-in for the game's native FenberixImSdk.Init(), as a Robolectric shadow: it answers the
 * IM settings ("appId|fenberixId|1 or 0") that the run gives it in settings.
 */
package standin;

import com.fenberix.sdk.FenberixImSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FenberixImSdk.class)
public class ShadowFenberixImSdk {
    public static volatile String settings = "";

    @Implementation
    protected String Init() {
        return settings;
    }
}
