// Stand-in for the native game engine's side of CougarSimulator: its native callback is recorded into Engine.received.
package com.belritia.cougarsim;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(CougarSimulator.class)
public class ShadowCougarSimulator extends ShadowActivity {

    @Implementation
    protected static void onUserReward(boolean bValue) {
        Engine.record("onUserReward", bValue);
    }
}
