// Stand-in for a hidden third-party SDK's initialisation builder (not to be had here): it only logs
// that it was started and with which key.
package com.b.a.a_2;

import android.content.Context;
import android.util.Log;

public class a_3 {

    public a_3 a(boolean flag) {
        return this;
    }

    public a_3 b(boolean flag) {
        return this;
    }

    public void a(Context context, String apiKey) {
        Log.i("SdkStandIn", "initialised with key " + apiKey);
    }
}
