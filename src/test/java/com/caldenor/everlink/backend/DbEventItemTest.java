package com.caldenor.everlink.backend;

import static com.caldenor.everlink.AppConstants.EventRole.*;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.caldenor.everlink.AppConstants.EventRole;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbEventItemTest {

    @Test
    public void roleCodesFollowTheFixedRoleOrderAndBadCodesAreRejected() {
        assertEquals(135, DbEventItem.getCodeFromEventRoleList(asList(STUDENT, SEEKER, SCOUT)));
        assertEquals(12345, DbEventItem.getCodeFromEventRoleList(asList(EventRole.values())));
        assertEquals(0, DbEventItem.getCodeFromEventRoleList(new ArrayList<EventRole>()));
        assertEquals(asList(SEEKER, SCOUT, STUDENT), DbEventItem.getEventRoleFromCode(531));
        assertEquals(asList(TEAM_PLAYER, SOCIAL_BUTTERFLY), DbEventItem.getEventRoleFromCode(42));
        assertEquals(asList(EventRole.values()), DbEventItem.getEventRoleFromCode(54321));
        assertEquals(singletonList(SCOUT), DbEventItem.getEventRoleFromCode(103)); // stops at a zero digit
        for (int code : new int[] {0, -12, 54322}) {
            try {
                DbEventItem.getEventRoleFromCode(code);
                fail("accepted " + code);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void addAtendeeLeavesTheUserOnlyInTheChosenList() {
        DbEventItem event = new DbEventItem();
        event.setGoingList(null);
        event.getInvitedList().addAll(asList("u1", "u2"));
        event.addAtendee("Going", "u1");
        assertEquals(asList(singletonList("u2"), singletonList("u1")), asList(event.getInvitedList(), event.getGoingList()));
        event.addAtendee("NotGoing", "u1");
        assertEquals(asList(0, 1), asList(event.getGoingList().size(), event.getNotGoingList().size()));
        event.addAtendee("interested", "u1");
        event.addAtendee("maybe", "u1"); // unknown list: no change
        assertEquals(asList(0, 1), asList(event.getNotGoingList().size(), event.getInterestedList().size()));
        assertEquals(singletonList("u2"), event.getInvitedList());
    }

    @Test
    public void compareToOrdersMonthDayYearDatesIgnoringTime() {
        assertTrue(event("1/2/2020", "1:00 AM").compareTo(event("12/31/2019", "11:00 PM")) > 0);
        assertTrue(event("1/31/2020", null).compareTo(event("2/1/2020", null)) < 0);
        assertTrue(event("3/9/2020", null).compareTo(event("3/10/2020", null)) < 0);
        assertEquals(0, event("05/14/2017", "9:00 PM").compareTo(event("5/14/2017", "8:00 AM")));
        List<DbEventItem> events = asList(event("12/1/2019", null), event("2/1/2018", null), event("1/15/2019", null));
        Collections.sort(events);
        assertEquals("2/1/2018 1/15/2019 12/1/2019",
                events.get(0).getEventDate() + " " + events.get(1).getEventDate() + " " + events.get(2).getEventDate());
    }

    @Test
    public void parcelRoundTripKeepsEveryField() {
        DbEventItem event = event("7/4/2030", "8:15 PM");
        event.setEventName("Picnic");
        event.setEventLocation("12 Main St,Austin,TX,78701,USA");
        event.setEventHost("Host Org");
        event.setEventCost("5");
        event.setEventId("id=event=1");
        event.setEventDescription("Bring food");
        event.setEventPicURI("id=event=1eventPicture");
        event.getInvitedList().add("i");
        event.addAtendee("going", "g");
        event.addAtendee("notgoing", "n");
        event.addAtendee("interested", "m");
        event.getAttendeeRoleMap().put("g", 135);
        event.getAttendeeRoleMap().put("h", 2);
        Parcel parcel = Parcel.obtain();
        event.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DbEventItem copy = DbEventItem.CREATOR.createFromParcel(parcel);
        assertEquals(fields(event), fields(copy));
        assertEquals(asList(singletonList("i"), singletonList("g"), singletonList("n"), singletonList("m")),
                asList(copy.getInvitedList(), copy.getGoingList(), copy.getNotGoingList(), copy.getInterestedList()));
        assertEquals(event.getAttendeeRoleMap(), copy.getAttendeeRoleMap());
    }

    private static List<String> fields(DbEventItem e) {
        return asList(e.getEventName(), e.getEventLocation(), e.getEventTime(), e.getEventDate(), e.getEventHost(),
                e.getEventCost(), e.getEventId(), e.getEventDescription(), e.getEventPicURI());
    }

    private static DbEventItem event(String date, String time) {
        DbEventItem event = new DbEventItem();
        event.setEventDate(date);
        event.setEventTime(time);
        return event;
    }
}
