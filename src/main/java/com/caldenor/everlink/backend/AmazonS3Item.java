package com.caldenor.everlink.backend;

import java.io.InputStream;

/**
 * This is a peculiar {@link DatabaseQueryType} that
 * encapsulates results from a query in an InputStream
 */
@SuppressWarnings("WeakerAccess")
public class AmazonS3Item extends DatabaseQueryType {

    public static final String ORGANIZER_PICTURE_KEY = "organizerPicture";
    public static final String EVENT_PICTURE_KEY = "eventPicture";
    public static final String PROFILE_PICTURE_KEY = "profilePicture";

    //default resolutions for the pictures of certain categories
    public static final int ORGANIZER_RESOLUTION_X = 800;
    /**
     * Organizer pictures are 800x450, a 16:9 ratio; event pictures are 260x130, a 2:1 ratio;
     * profile pictures are 180x180, square.
     */
    public static final int ORGANIZER_RESOLUTION_Y = 450;
    public static final int EVENT_RESOLUTION_X = 260;
    public static final int EVENT_RESOLUTION_Y = 130;
    public static final int PROFILE_RESOLUTION_X = 180;
    public static final int PROFILE_RESOLUTION_Y = 180;


    //The picture that a query pulls
    private InputStream stream;

    // Could be an event's hash or  a user's cognito id
    private String cognitoId;

    /**
     * With this constructor the cognito id stays null.
     */
    public AmazonS3Item(InputStream stream, int queryCode) {
        super(queryCode);
        this.stream = stream;
    }

    /**
     * No query code here, so the item carries NULL_CODE (-1) and the caller tells results apart by
     * the cognito id alone.
     */
    public AmazonS3Item(InputStream stream, String cognitoId) {
        this(stream, DatabaseQueryType.NULL_CODE);
        this.cognitoId = cognitoId;
    }

    /**
     * Allows the caller to add a query code so that the caller
     * can identify which query just finished, as this class is sometimes
     * created as an onPostExecute parameter, with a passed in query code
     */
    public AmazonS3Item(InputStream stream, int queryCode, String cognitoId) {
        this(stream, queryCode);
        this.cognitoId = cognitoId;
    }


    public InputStream getStream() {
        return stream;
    }

    public String getCognitoId() {
        return cognitoId;
    }
}
