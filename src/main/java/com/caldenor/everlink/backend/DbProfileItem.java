/*
 * Holds one user's profile as a row of the DynamoDB ProfileData table, keyed by cognitoId, and
 * lets it travel between Android components as a Parcelable. DynamoDbTalker's pullItem loads it
 * through DynamoDBMapper by cognito id and sets a query code on it, while pushItem saves it back
 * under that key. The annotated getters name each stored attribute. The parcel constructor reads
 * fields in exactly the order writeToParcel writes them. getInvalidProfileFields checks the
 * current values against three regexes, an age range and a string-array resource, and reports each
 * failing field as a ProfileItem.
 */
package com.caldenor.everlink.backend;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.caldenor.everlink.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * This is the DynamoDB profile personal information item. Helper functions to get back specific
 *  fields
 */
@DynamoDBTable(tableName = "ProfileData")
public class DbProfileItem extends DatabaseQueryType implements Parcelable {

    private static final String LOG_TAG = DbProfileItem.class.getSimpleName();

    //specifinc regexs for parsing variables
    private static final String LINK_REGEX
            = "(?is).*(www\\.|www\\(dot\\)|wwwdot|\\.com|dotcom|\\(dot\\)com|" +
            "\\.net|dotnet|\\(dot\\)net|\\.org|dotorg|\\(dot\\)org|\\.co|dotco|\\(dot\\)co" +
            "|\\.io|dotio|\\(dot\\)io|http://|https://)+" +
            "(((.*)|(\n*)))";

    private static final String EMAIL_REGEX
            = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+"
            + "(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * Requires an uppercase first letter followed by at least one more letter, hyphen or
     * apostrophe. So "O'Neil" and "Ann-Marie" pass, while "A", "al" and "Mary Ann" (because of the
     * space) fail; matches() makes the pattern cover the whole string.
     */
    private static final String NAME_REGEX = "^[A-Z]([a-z]|"
            +"[A-Z]|-|')+";

    /**
     * Android uses this to rebuild items from a Parcel; newArray only allocates, leaving every
     * slot null.
     */
    public static final Creator<DbProfileItem> CREATOR = new Creator<DbProfileItem>() {
        @Override
        public DbProfileItem createFromParcel(Parcel in) {
            return new DbProfileItem(in);
        }

        @Override
        public DbProfileItem[] newArray(int size) {
            return new DbProfileItem[size];
        }
    };

    private String firstName;
    private String lastName;
    private int age;
    private String currentLocation;
    private String emailAddress;
    private String education;
    private String jobTitle;
    private String experience;
    private String profilePictureURI;
    private String profileBio;
    private boolean isViewingAsHost;
    private String eventOrganizer;
    private String industry;
    private String currentCompany;
    private String eventOrganizerDescription;
    private String eventOrganizerPictureURI;
    /**
     * Cognito ids of connected users; addConnectedUser does not check for duplicates, so an id can
     * appear more than once.
     */
    private ArrayList<String> connectedUsers;
    /**
     * Note text keyed by cognito id, so there is at most one note per id.
     */
    private HashMap<String, String> followUpNotes;

    /**
     * Hash key of the table row; pullItem in DynamoDbTalker looks items up by this value.
     */
    private String cognitoId;
    private int numEventsHosted;


    /**
     * Reads values in the same order and with the same types that writeToParcel writes them.
     * Adding, removing or reordering a field in one method without the other shifts every later
     * read.
     */
    protected DbProfileItem(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        age = in.readInt();
        currentLocation = in.readString();
        emailAddress = in.readString();
        education = in.readString();
        jobTitle = in.readString();
        experience = in.readString();
        profilePictureURI = in.readString();
        profileBio = in.readString();
        // The flag travels as one byte, 1 for true, and any non-zero byte reads back as true.
        isViewingAsHost = in.readByte() != 0;
        eventOrganizer = in.readString();
        industry = in.readString();
        currentCompany = in.readString();
        eventOrganizerDescription = in.readString();
        eventOrganizerPictureURI = in.readString();
        connectedUsers = in.createStringArrayList();
        cognitoId = in.readString();
        numEventsHosted = in.readInt();

        // The notes map has no single Parcel call: a count comes first, then that many key and
        // note string pairs. Because the map is always created here, an unparceled item never has
        // a null map.
        followUpNotes = new HashMap<>();
        int numNotes = in.readInt();
        for(int i=0; i<numNotes; i++){
            String cognitoID = in.readString();
            String notes = in.readString();
            followUpNotes.put(cognitoID, notes);
        }
    }

    /**
     * Zero because the parcel holds only strings, ints and a byte, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeInt(age);
        dest.writeString(currentLocation);
        dest.writeString(emailAddress);
        dest.writeString(education);
        dest.writeString(jobTitle);
        dest.writeString(experience);
        dest.writeString(profilePictureURI);
        dest.writeString(profileBio);
        dest.writeByte((byte) (isViewingAsHost ? 1 : 0));
        dest.writeString(eventOrganizer);
        dest.writeString(industry);
        dest.writeString(currentCompany);
        dest.writeString(eventOrganizerDescription);
        dest.writeString(eventOrganizerPictureURI);
        // A null list comes back as null, since writeStringList marks it and createStringArrayList
        // returns null for that mark.
        dest.writeStringList(connectedUsers);
        dest.writeString(cognitoId);
        dest.writeInt(numEventsHosted);

        // The entry count goes before the pairs so the reader knows how many to read; the map must
        // not be null here, since size() is called on it. Entry order follows the HashMap and does
        // not matter, as each pair is put back by key.
        dest.writeInt(followUpNotes.size());
        for(Map.Entry<String, String> curPair : followUpNotes.entrySet()){
            dest.writeString(curPair.getKey());
            dest.writeString(curPair.getValue());
        }
    }

    /**
     * No-argument constructor used when an item is built in code and by DynamoDBMapper when
     * loading. It starts both collections empty so addConnectedUser and addFollowUpNote work on a
     * new item.
     */
    public DbProfileItem() {
        connectedUsers = new ArrayList<String>();
        followUpNotes = new HashMap<String, String>();
    }

    /**
     * Follow up note for each individual user
     *
     * @return
     */
    @DynamoDBAttribute(attributeName = "followUpNotes")
    public HashMap<String, String> getFollowUpNotes() {
        return followUpNotes;
    }

    /**
     * Replaces the map reference itself; writeToParcel and addFollowUpNote then use the given map,
     * so it must not be null.
     */
    public void setFollowUpNotes(HashMap<String, String> hashMap) {
        this.followUpNotes = hashMap;
    }

    /**
     * Add a follow up note to the hashmap by cognito id
     * @param cognitoId
     * @param note
     */
    public void addFollowUpNote(String cognitoId, String note) {
        // A second note for the same cognito id replaces the first.
        this.followUpNotes.put(cognitoId, note);
    }

    /**
     * Industry person works in
     *
     * @return
     */
    @DynamoDBAttribute(attributeName = "industry")
    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    /**
     * The place the person currently works at or volunteers for
     *
     * @return
     */
    @DynamoDBAttribute(attributeName = "currentCompany")
    public String getCurrentCompany() {
        return currentCompany;
    }

    public void setCurrentCompany(String currentCompany) {
        this.currentCompany = currentCompany;
    }

    /**
     * Personal profile bio in person
     *
     * @return
     */
    @DynamoDBAttribute(attributeName = "bio")
    public String getProfileBio() {
        return profileBio;
    }

    public void setProfileBio(String profileBio) {
        this.profileBio = profileBio;
    }

    /**
     * boolean that describes if the user is viewing their profile as a host
     *
     * @return true for yes, false for no
     */
    @DynamoDBAttribute(attributeName = "isViewingAsHost")
    public boolean getIsViewingAsHost() {
        return this.isViewingAsHost;
    }

    public void setIsViewingAsHost(boolean isViewingAsHost) {
        this.isViewingAsHost = isViewingAsHost;
    }


    /**
     * Unique Id used to map to database
     *
     * @return
     */
    @DynamoDBHashKey(attributeName = "cognitoId")
    public String getCognitoId() {
        return cognitoId;
    }

    public void setCognitoId(String cognitoId) {
        this.cognitoId = cognitoId;
    }

    /**
     * list of the cognito ids of connected users
     *
     * @return
     */
    @DynamoDBAttribute(attributeName = "connectedUsersList")
    public ArrayList<String> getConnectedUsersArray() {
        // Returns the live list, so changes made by the caller change this item.
        return connectedUsers;
    }

    public void setConnectedUsersArray(ArrayList<String> newConnectedList) {
        connectedUsers = newConnectedList;
    }

    /**
     * add connected user to array of connected users
     *
     * @param connectedCognitoId cognito id of the connected user
     */
    public void addConnectedUser(String connectedCognitoId) {
        // Appends without checking, so repeating an id stores it twice.
        connectedUsers.add(connectedCognitoId);
    }

    /**
     * dleete user from connected array given a certain cognito id
     * @param connectedCognitoID cognito id to remove
     * @throws IllegalArgumentException if user is not connected to given
     * cognito id
     */
    public void deleteConnectedUser(String connectedCognitoID)
    throws IllegalArgumentException{
        // ArrayList.remove drops only the first equal entry and returns false when none exists,
        // which triggers the exception. If an id was stored twice, one copy stays after a
        // successful call.
        if(!connectedUsers.remove(connectedCognitoID)){
            throw new IllegalArgumentException("user is not connected to given cognitoID");
        }
    }

    /**
     * Education of the user
     *
     * @return
     */
    @DynamoDBAttribute(attributeName = "education")
    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    /**
     * Job title of the user
     *
     * @return
     */
    @DynamoDBAttribute(attributeName = "jobTitle")
    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    /**
     * Experience of the user
     *
     * @return
     */
    @DynamoDBAttribute(attributeName = "experience")
    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    /**
     * Location of the profile picture
     *
     * @return
     */
    @DynamoDBAttribute(attributeName = "profilePicURI")
    public String getProfilePictureURI() {
        return profilePictureURI;
    }

    public void setProfilePictureURI(String profilePictureURI) {
        this.profilePictureURI = profilePictureURI;
    }

    /**
     * Email address of user
     *
     * @return
     */
    @DynamoDBAttribute(attributeName = "emailAddress")
    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * First name of user
     *
     * @return
     */
    @DynamoDBAttribute(attributeName = "firstName")
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Last name of user
     *
     * @return
     */
    @DynamoDBAttribute(attributeName = "lastName")
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * age of user
     *
     * @return
     */
    @DynamoDBAttribute(attributeName = "age")
    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * current location of user
     *
     * @return
     */
    @DynamoDBAttribute(attributeName = "currentLocation")
    public String getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(String currentLocation) {
        this.currentLocation = currentLocation;
    }

    /**
     * current number of events hosted by a user
     *
     * @return
     */
    @DynamoDBAttribute(attributeName = "numEventsHosted")
    public int getNumEventsHosted() {
        return numEventsHosted;
    }

    public void setNumEventsHosted(int numEventsHosted) {
        this.numEventsHosted = numEventsHosted;
    }

    /**
     * name of the current event organizer of the user
     *
     * @return
     */
    @DynamoDBAttribute(attributeName = "eventOrganizer")
    public String getEventOrganizer() {
        return eventOrganizer;
    }

    public void setEventOrganizer(String eventOrganizer) {
        this.eventOrganizer = eventOrganizer;
    }

    /**
     * describes what the current organizer does
     *
     * @return
     */
    @DynamoDBAttribute(attributeName = "eventOrganizerDescription")
    public String getEventOrganizerDescription() {
        return eventOrganizerDescription;
    }

    public void setEventOrganizerDescription(String eventOrganizerDescription) {
        this.eventOrganizerDescription = eventOrganizerDescription;
    }

    /**
     * location of the event organizer picture location
     *
     * @return
     */
    @DynamoDBAttribute(attributeName = "eventOrganizerPictureURI")
    public String getEventOrganizerPictureURI() {
        return eventOrganizerPictureURI;
    }

    public void setEventOrganizerPictureURI(String eventOrganizerPictureURI) {
        this.eventOrganizerPictureURI = eventOrganizerPictureURI;
    }

    /**
     * return ProfileItem enum directions of the invalid fields
     * @param context context to use for resource to get array of strings
     *                from
     * @return an array of ProfileItems that signifies which fields are invalid
     */
    public ProfileItem[] getInvalidProfileFields(Context context){
        // Builds the result in the order the checks run, which is not the enum's order; for
        // example, email is reported before age.
        ArrayList<ProfileItem> tempList = new ArrayList<ProfileItem>();
        // The allowed industries come from this resource array, so the context must be able to
        // reach the app's resources.
        String[] industyArray = context.getResources().getStringArray(R.array.industry_array);

        // Names must be non-null, fit NAME_REGEX and not fit LINK_REGEX. LINK_REGEX searches
        // case-insensitively and across newlines for any web marker anywhere in the text. So
        // "Dotcomb" passes NAME_REGEX but is still reported, because it contains "dotcom".
        if(getFirstName() == null || !(getFirstName().matches(NAME_REGEX))
                || getFirstName().matches(LINK_REGEX)){
            tempList.add(ProfileItem.FIRST_NAME);
        }
        if(getLastName() == null || !(getLastName().matches(NAME_REGEX))
                || getLastName().matches(LINK_REGEX)){
            tempList.add(ProfileItem.LAST_NAME);
        }
        // Email is required and is checked only against EMAIL_REGEX, not the link test.
        if(getEmailAddress() == null || !(getEmailAddress().matches(EMAIL_REGEX))){
            tempList.add(ProfileItem.EMAIL_ADDRESS);
        }
        // Valid ages run from 14 up to 168 inclusive, so 13 and 169 are both reported. The default
        // of 0 on a new item is reported until an age is set.
        if(getAge() < 14 || getAge() >= 169){
            tempList.add(ProfileItem.AGE);
        }
        // Education, job title and current location are required: a null value is reported, while
        // an empty string passes since it has no link marker.
        if(getEducation() == null || (getEducation().matches(LINK_REGEX))){
            tempList.add(ProfileItem.EDUCATION);
        }
        if(getJobTitle() == null || (getJobTitle().matches(LINK_REGEX))){
            tempList.add(ProfileItem.JOB_TITLE);
        }
        // Experience and the later free-text fields are optional: null passes, and only text
        // containing a link marker is reported.
        if(getExperience() != null && (getExperience().matches(LINK_REGEX))){
            tempList.add(ProfileItem.EXPERIENCE);
        }
        if(getCurrentLocation() == null || (getCurrentLocation().matches(LINK_REGEX))){
            tempList.add(ProfileItem.CURRENT_LOCATION);
        }
        if(getProfileBio() != null && (getProfileBio().matches(LINK_REGEX))){
            tempList.add(ProfileItem.PROFILE_BIO);
        }
        if(getEventOrganizer() != null && (getEventOrganizer().matches(LINK_REGEX))){
            tempList.add(ProfileItem.EVENT_ORGANIZER);
        }
        // Industry is optional, but a set value must equal one array entry exactly. The comparison
        // is case-sensitive, so "finance" fails if the array lists "Finance".
        if((getIndustry() != null) &&
                (!Arrays.asList(industyArray).contains(getIndustry()))){
            tempList.add(ProfileItem.INDUSTRY);
        }
        if(getCurrentCompany() != null && (getCurrentCompany().matches(LINK_REGEX))){
            tempList.add(ProfileItem.CURRENT_COMPANY);
        }
        if(getEventOrganizerDescription() != null
                && (getEventOrganizerDescription().matches(LINK_REGEX))){
            tempList.add(ProfileItem.EVENT_ORGANIZER_DESCRIPTION);
        }

        // An empty array means every checked field passed. The profile and organizer picture URIs,
        // the host flag, cognitoId and numEventsHosted are never checked.
        ProfileItem[] returnArray = new ProfileItem[tempList.size()];
        for(int i = 0; i<tempList.size(); i++){
            returnArray[i] = tempList.get(i);
        }
        return returnArray;
    }


    /**
     * Enum that signifies the different fields in a database profile item
     */
    public enum ProfileItem{
        /**
         * Each constant names a field that getInvalidProfileFields can report, one per check.
         */
        FIRST_NAME,
        LAST_NAME,
        AGE,
        CURRENT_LOCATION,
        EMAIL_ADDRESS,
        EDUCATION,
        JOB_TITLE,
        EXPERIENCE,
        PROFILE_BIO,
        EVENT_ORGANIZER,
        INDUSTRY,
        CURRENT_COMPANY,
        EVENT_ORGANIZER_DESCRIPTION,
    }

}
