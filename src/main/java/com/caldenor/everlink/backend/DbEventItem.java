/*
 * Holds one event record that the DynamoDB mapper reads and writes through the annotated getters
 * and setters, and that Android passes between components as a Parcelable. The Parcel constructor
 * must read fields in the same order that writeToParcel writes them. The attendee lists hold user
 * ids grouped by response, and addAtendee moves a user from one list to another. The static
 * helpers pack a set of roles into a decimal-digit int and unpack it again. compareTo orders
 * events by their month/day/year date string.
 */
package com.caldenor.everlink.backend;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.caldenor.everlink.AppConstants;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Item class for DynamoDB event table
 * This class implements Parcelable so it can be passed in a bundle
 */
@DynamoDBTable(tableName = "EventData")
public class DbEventItem extends DatabaseQueryType implements Parcelable, Comparable<DbEventItem> {

    private String eventName;
    private String eventLocation;
    private String eventTime;
    private String eventDate;
    private String eventHost;
    private String eventCost;
    private String eventId;
    private String eventDescription;
    private String eventPicURI;
    /**
     * The parcel stores this map as an entry count followed by key and int value pairs, and the
     * constructors create it as a Hashtable, which rejects null keys and values.
     */
    private Map<String, Integer> attendeeRoleMap;
    /**
     * returnList is scratch storage that each list getter overwrites. It is not written to the
     * parcel, and the Parcel constructor does not assign it.
     */
    private List<String> invitedList, goingList, notGoingList, interestedList, returnList;

    /**
     * Reads nine strings, then four string lists, then the map size followed by that many key and
     * int pairs, in the same order writeToParcel writes them.
     */
    protected DbEventItem(Parcel in) {
        // Primitive classes
        eventName = in.readString();
        eventLocation = in.readString();
        eventTime = in.readString();
        eventDate = in.readString();
        eventHost = in.readString();
        eventCost = in.readString();
        eventId = in.readString();
        eventDescription = in.readString();
        eventPicURI = in.readString();

        // List-type classes
        invitedList = in.createStringArrayList();
        goingList = in.createStringArrayList();
        notGoingList = in.createStringArrayList();
        interestedList = in.createStringArrayList();

        // Map-type class
        attendeeRoleMap = new Hashtable<>();
        int mapSize = in.readInt();
        int counter = 0;
        while (counter < mapSize) {
            attendeeRoleMap.put(in.readString(), in.readInt());
            ++counter;
        }
    }

    /**
     * Android rebuilds instances from a parcel through this static CREATOR field, which Parcelable
     * requires.
     */
    public static final Creator<DbEventItem> CREATOR = new Creator<DbEventItem>() {
        @Override
        public DbEventItem createFromParcel(Parcel in) {
            return new DbEventItem(in);
        }

        @Override
        public DbEventItem[] newArray(int size) {
            return new DbEventItem[size];
        }
    };

    /**
     * Starts with empty collections so that list and map access does not meet null until a setter
     * stores null.
     */
    public DbEventItem() {
        attendeeRoleMap = new Hashtable<>();
        invitedList = new ArrayList<>();
        goingList = new ArrayList<>();
        notGoingList = new ArrayList<>();
        interestedList = new ArrayList<>();
        returnList = new ArrayList<>();
    }

    /*
        Getters/setters start here
     */
    @DynamoDBHashKey(attributeName = "eventId")
    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    @DynamoDBAttribute(attributeName = "eventName")
    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    @DynamoDBAttribute(attributeName = "eventLocation")
    public String getEventLocation() {
        return eventLocation;
    }

    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    @DynamoDBAttribute(attributeName = "eventPicURI")
    public String getEventPicURI() {
        return eventPicURI;
    }

    public void setEventPicURI(String eventPicURI) {
        this.eventPicURI = eventPicURI;
    }

    @DynamoDBAttribute(attributeName = "eventTime")
    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    @DynamoDBAttribute(attributeName = "eventDate")
    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String date) {
        this.eventDate = date;
    }

    @DynamoDBAttribute(attributeName = "eventHost")
    public String getEventHost() {
        return eventHost;
    }

    public void setEventHost(String eventHost) {
        this.eventHost = eventHost;
    }

    @DynamoDBAttribute(attributeName = "eventCost")
    public String getEventCost() {
        return eventCost;
    }

    public void setEventCost(String eventCost) {
        this.eventCost = eventCost;
    }

    @DynamoDBAttribute(attributeName = "invitedList")
    public List<String> getInvitedList() {
        // Returns the stored list itself when it is non-null, so changes made by the caller change
        // this item. When it is null, the getter returns a new empty list that is not stored in
        // the item.
        returnList = new ArrayList<>();
        if (invitedList != null) {
            returnList = invitedList;
        }
        return returnList;
    }

    public void setInvitedList(List<String> invitedList) { this.invitedList = invitedList; }

    @DynamoDBAttribute(attributeName = "goingList")
    public List<String> getGoingList() {
        returnList = new ArrayList<>();
        if (goingList != null) {
            returnList = goingList;
        }
        return returnList;
    }

    public void setGoingList(List<String> goingList) {this.goingList = goingList;}

    @DynamoDBAttribute(attributeName = "notGoingList")
    public List<String> getNotGoingList()
    {
        returnList = new ArrayList<>();
        if (notGoingList != null) {
            returnList = notGoingList;
        }
        return returnList;
    }

    public void setNotGoingList(List<String> notGoingList) {this.notGoingList = notGoingList;}

    @DynamoDBAttribute(attributeName = "interestedList")
    public List<String> getInterestedList() {
        returnList = new ArrayList<>();
        if (interestedList != null) {
            returnList = interestedList;
        }
        return returnList;
    }

    public void setInterestedList(List<String> interestedList) {this.interestedList = interestedList;}

    @DynamoDBAttribute(attributeName = "eventDescription")
    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    @DynamoDBAttribute(attributeName = "attendeeRoleMap")
    public Map<String, Integer> getAttendeeRoleMap() {
        return attendeeRoleMap;
    }

    public void setAttendeeRoleMap(Map<String, Integer> attendeeRoleMap) {
        this.attendeeRoleMap = attendeeRoleMap;
    }
    /*
        Getters/setters end here
     */

    /**
     * Method that returns a list of EventRole objects from the eventRole code
     * The code is a single integer consisting of individual integers representing each role
     *  (see AppConstants.EventRole in AppConstants file)
     *
     * @param code an int
     * @return a list of EventRole objects is returned
     */
    public static List<AppConstants.EventRole> getEventRoleFromCode(int code) {
        // The largest valid code is 54321. An input of 0 is rejected, which is also what
        // getCodeFromEventRoleList returns for an empty list.
        if (code <= 0 || code > 54321) {
            throw new IllegalArgumentException("Code must be given in proper format");
        }
        ArrayList<Integer> codeList = new ArrayList<>();
        // Digits are read from the lowest place up, and the loop stops at the first zero digit.
        // For 135 it collects 5, 3 and 1. For 105 it collects only 5, so the result is just
        // STUDENT.
        while (code % 10 != 0) {
            codeList.add(code % 10);
            code /= 10;
        }
        // Results always come out in SEEKER to STUDENT order whatever the digit order. Repeated
        // digits add a role only once, and digits 6 to 9 are ignored.
        List<AppConstants.EventRole> returnList = new ArrayList<>();
        if (codeList.contains(1)) {
            returnList.add(AppConstants.EventRole.SEEKER);
        }
        if (codeList.contains(2)) {
            returnList.add(AppConstants.EventRole.TEAM_PLAYER);
        }
        if (codeList.contains(3)) {
            returnList.add(AppConstants.EventRole.SCOUT);
        }
        if (codeList.contains(4)) {
            returnList.add(AppConstants.EventRole.SOCIAL_BUTTERFLY);
        }
        if (codeList.contains(5)) {
            returnList.add(AppConstants.EventRole.STUDENT);
        }
        return returnList;
    }

    /**
     * Method for getting the int code from a list of EventRole object.
     * The code is a single integer consisting of individual integers representing each role
     *  (see AppConstants.EventRole in AppConstants file)
     *
     * @param list Must pass in a list of EventRole objects
     * @return an int
     */
    public static int getCodeFromEventRoleList(List<AppConstants.EventRole> list) {
        // Each role found appends one digit, in ascending order. For example, SEEKER, SCOUT and
        // STUDENT build 1, then 13, then 135. Duplicate entries in the list do not change the
        // result, and a null list throws.
        int returnInt = 0;
        if(list.contains(AppConstants.EventRole.SEEKER)) {
            returnInt = returnInt * 10 + 1;
        }
        if(list.contains(AppConstants.EventRole.TEAM_PLAYER)) {
            returnInt = returnInt * 10 + 2;
        }
        if(list.contains(AppConstants.EventRole.SCOUT)) {
            returnInt = returnInt * 10 + 3;
        }
        if(list.contains(AppConstants.EventRole.SOCIAL_BUTTERFLY)) {
            returnInt = returnInt * 10 + 4;
        }
        if(list.contains(AppConstants.EventRole.STUDENT)) {
            returnInt = returnInt * 10 + 5;
        }
        return returnInt;
    }

    /**
     * Method for adding an attendee to one of the attendee lists.
     * The user is first removed from all other lists.
     * List names are as follow:
     *  'going' = users accepted or going
     *  'notgoing' = users who declined
     *  'interested' = the users who are "interested"
     * Any other list name is ignored.
     *
     * @param listName The name of one of the lists above, case-insensitive
     * @param userId The id of the user
     */
    public void addAtendee(String listName, String userId) {
        // A null listName throws here, before any list changes.
        String lowerListName = listName.toLowerCase();
        // Null lists are replaced with empty ones so that the later remove and add calls cannot
        // fail.
        if (goingList == null) {
            goingList = new ArrayList<>();
        }
        if (notGoingList == null) {
            notGoingList = new ArrayList<>();
        }
        if (interestedList == null) {
            interestedList = new ArrayList<>();
        }
        if (invitedList == null) {
            invitedList = new ArrayList<>();
        }
        // An unrecognized list name returns with no change, so the user keeps any current list
        // membership.
        if (lowerListName.equals("going") || lowerListName.equals("notgoing") ||
                lowerListName.equals("interested")) {
            // remove(Object) removes only the first match, so a user id stored twice in a list
            // would keep one copy. The user is also removed from the invited list.
            if (invitedList != null && invitedList.contains(userId)) {
                invitedList.remove(userId);
            }
            if (goingList != null && goingList.contains(userId)) {
                goingList.remove(userId);
            }
            if (notGoingList != null && notGoingList.contains(userId)) {
                notGoingList.remove(userId);
            }
            if (interestedList != null && interestedList.contains(userId)) {
                interestedList.remove(userId);
            }
            // After this step the user is in exactly one of the three response lists, unless
            // earlier duplicates remain.
            switch (lowerListName) {
                case "going":
                    goingList.add(userId);
                    break;
                case "notgoing":
                    notGoingList.add(userId);
                    break;
                case "interested":
                    interestedList.add(userId);
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Primitive classes
        dest.writeString(eventName);
        dest.writeString(eventLocation);
        dest.writeString(eventTime);
        dest.writeString(eventDate);
        dest.writeString(eventHost);
        dest.writeString(eventCost);
        dest.writeString(eventId);
        dest.writeString(eventDescription);
        dest.writeString(eventPicURI);

        // List-types
        dest.writeStringList(invitedList);
        dest.writeStringList(goingList);
        dest.writeStringList(notGoingList);
        dest.writeStringList(interestedList);

        // Map-type
        dest.writeInt(attendeeRoleMap.size());
        for (Map.Entry<String, Integer> entry : attendeeRoleMap.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeInt(entry.getValue());
        }
    }

    /**
     * Compares the eventDate of two evet items
     * @param another The event to compare to this one
     * @return 1 if this instance is greater than, 0 if they are equal or -1 if the argument event is greater than this instance
     */
    @Override
    public int compareTo(DbEventItem another) {

        // Both dates must have at least three slash-separated numeric parts, or this method throws
        // an index or number format exception. A null date throws as well.
        String thisEventDate = this.getEventDate();
        String eventToCompareDate = another.getEventDate();
        String[] thisEventDateArray = thisEventDate.split("/");
        String[] eventToCompareDateArray = eventToCompareDate.split("/");
        int thisDateSize = thisEventDateArray.length;

        // Dates are month/day/year; GregorianCalendar takes year, zero-based month, day
        GregorianCalendar thisEventCalendar = new GregorianCalendar(
                Integer.valueOf(thisEventDateArray[2]),
                Integer.valueOf(thisEventDateArray[0]) - 1,
                Integer.valueOf(thisEventDateArray[1]));
        GregorianCalendar eventToCompareCalendar = new GregorianCalendar(
                Integer.valueOf(eventToCompareDateArray[2]),
                Integer.valueOf(eventToCompareDateArray[0]) - 1,
                Integer.valueOf(eventToCompareDateArray[1]));

        // Both calendars are set to midnight in the default time zone, so only the dates are
        // compared and eventTime plays no part. The result is -1, 0 or 1, based on the calendars'
        // millisecond values.
        return thisEventCalendar.compareTo(eventToCompareCalendar);
    }

}
