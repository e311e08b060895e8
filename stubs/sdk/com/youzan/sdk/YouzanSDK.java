// Stand-in for the Youzan shop SDK's YouzanSDK (no registry serves it; its shop pages and sign-in
// come from Youzan's servers). Plain: no client id is checked and no shop user is ever signed in
// here.
package com.youzan.sdk;

import android.content.Context;

public class YouzanSDK {

    /**
     * Nothing to set up: the client id is not checked here.
     */
    public static void init(Context context, String clientId) {
    }

    /**
     * No shop user is signed in here, so there is nothing to drop.
     */
    public static void userLogout(Context context) {
    }
}
