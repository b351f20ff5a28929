// Local stand-in for the AWS Mobile Hub helper class com.amazonaws.mobile.AWSMobileClient
// (generated helper code, not served by any registry). Replacement for the sign-in: it hands out
// an IdentityManager whose credentials provider works offline against the local AWS replacements.
package com.amazonaws.mobile;

import android.content.Context;

import com.amazonaws.mobile.user.IdentityManager;

public class AWSMobileClient {

    private static AWSMobileClient instance;

    private final Context context;
    private final IdentityManager identityManager;

    private AWSMobileClient(Context context) {
        this.context = context;
        this.identityManager = new IdentityManager(context);
    }

    /**
     * Makes the client once per application. A new Application (a new process, or a new test)
     * gets a new client bound to it.
     */
    public static synchronized void initializeMobileClientIfNecessary(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null || instance.context != appContext) {
            instance = new AWSMobileClient(appContext);
        }
    }

    /** The client, or null until initializeMobileClientIfNecessary has run. */
    public static synchronized AWSMobileClient defaultMobileClient() {
        return instance;
    }

    public IdentityManager getIdentityManager() {
        return identityManager;
    }
}
