// Local replacement for the Cognito sign-in (part of the AWSMobileClient stand-in): a
// CognitoCachingCredentialsProvider (aws-android-sdk-core 2.6.30) that never reaches Cognito.
// The identity id "us-east-1:<uuid>" is made once and kept in SharedPreferences, so it stays the
// same across starts; the credentials are the fixed keys the local S3 / DynamoDB servers accept.
package com.amazonaws.mobile.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.auth.AWSSessionCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.util.UUID;

public class LocalCredentialsProvider extends CognitoCachingCredentialsProvider {

    private static final String POOL_ID = "us-east-1:00000000-0000-0000-0000-000000000000";
    private static final String PREFS_NAME = "local_identity";
    private static final String KEY_IDENTITY_ID = "identityId";

    private final SharedPreferences prefs;

    public LocalCredentialsProvider(Context context) {
        // this constructor makes no network call
        super(context, POOL_ID, Regions.US_EAST_1);
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized String getCachedIdentityId() {
        if (prefs == null) {
            // called by the super constructor before this object is set up
            return super.getCachedIdentityId();
        }
        String id = prefs.getString(KEY_IDENTITY_ID, null);
        if (id == null) {
            id = "us-east-1:" + UUID.randomUUID().toString();
            prefs.edit().putString(KEY_IDENTITY_ID, id).commit();
        }
        return id;
    }

    @Override
    public String getIdentityId() {
        return getCachedIdentityId();
    }

    @Override
    public AWSSessionCredentials getCredentials() {
        return new BasicSessionCredentials("S3RVER", "S3RVER", "local-token");
    }

    @Override
    public void refresh() {
        // nothing to refresh: the credentials are fixed
    }
}
