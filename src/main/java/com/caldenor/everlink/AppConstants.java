package com.caldenor.everlink;

/**
 * The AppConstants interface is for any general global constants
 * that the app interfaces.
 */
public interface AppConstants {

    /* Misc Constants */
    String EXTRA_COGNITO_ID = "cognitoId";

    String NOTIFICATION = "notification";

    String NOTIFICATION_ID = "notification-id";

    /*
    The followings are constants used as keys
     */
    String USERS_NAME = "usersName";
    /**
     * The two parcelable key strings differ in letter case ("DB" vs "Db"), so senders and
     * receivers must use these constants rather than retyping them.
     */
    String PARCELABLE_DB_EVENT_ITEM = "parcelableDBEventItem";
    String PARCELABLE_DB_PROFILE_ITEM = "parcelableDbProfileItem";
    String USERS_EMAIL = "usersEmail";



    int PROFILE_DATA = 0;


    //Event role categorization for convenience
    enum EventRole {
        SEEKER, TEAM_PLAYER, SCOUT, SOCIAL_BUTTERFLY, STUDENT;

    }

}
