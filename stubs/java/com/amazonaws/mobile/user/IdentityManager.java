// Local stand-in for the AWS Mobile Hub helper class com.amazonaws.mobile.user.IdentityManager
// (generated helper code, not served). Only what the app calls: the credentials provider.
package com.amazonaws.mobile.user;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

public class IdentityManager {

    private final CognitoCachingCredentialsProvider credentialsProvider;

    public IdentityManager(Context context) {
        this.credentialsProvider = new LocalCredentialsProvider(context);
    }

    public CognitoCachingCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }
}
