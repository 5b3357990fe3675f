// Stand-in for Fabric's entry point: with() accepts the kits and starts nothing; no reports are
// sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
