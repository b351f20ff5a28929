package com.caldenor.everlink.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.caldenor.everlink.LocalCloud;
import com.caldenor.everlink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DbProfileItemTest {

    private static String invalid(DbProfileItem p) {
        return Arrays.toString(p.getInvalidProfileFields(RuntimeEnvironment.getApplication()));
    }

    private static DbProfileItem valid() {
        return LocalCloud.profile("us-east-1:x", "Ada", "Lovelace");
    }

    @Test
    public void namesEmailAndAgeFollowTheirRules() {
        DbProfileItem p = valid();
        for (String name : new String[] {"O'Neil", "Li", "Smith-Jones"}) {
            p.setFirstName(name);
            p.setLastName(name);
            assertEquals(name, "[]", invalid(p));
        }
        for (String name : new String[] {null, "A", "mary", "Mary Ann", "José", "Bobdotcom"}) {
            p.setFirstName(name);
            p.setLastName(name);
            assertEquals(name, "[FIRST_NAME, LAST_NAME]", invalid(p));
        }
        p = valid();
        p.setEmailAddress("ada+lists@mail.example.org");
        assertEquals("[]", invalid(p));
        for (String email : new String[] {null, "", "ada", "ada@example", "ada@example.c", "a b@x.org"}) {
            p.setEmailAddress(email);
            assertEquals(email, "[EMAIL_ADDRESS]", invalid(p));
        }
        p = valid();
        for (int age : new int[] {14, 168, -1, 0, 13, 169}) {
            p.setAge(age);
            assertEquals("age " + age, age == 14 || age == 168 ? "[]" : "[AGE]", invalid(p));
        }
    }

    @Test
    public void textFieldsRejectLinksAndIndustryMustBeListed() {
        DbProfileItem p = valid();
        p.setEducation("Uni dotcom");
        p.setJobTitle("http://jobs");
        p.setExperience("see www.example");
        p.setCurrentLocation("Austin.org, TX");
        p.setProfileBio("About me\nME(DOT)IO\nthanks");
        p.setEventOrganizer("a.net");
        p.setIndustry("technology");
        p.setCurrentCompany("acme.co");
        p.setEventOrganizerDescription("x.com");
        assertEquals("[EDUCATION, JOB_TITLE, EXPERIENCE, CURRENT_LOCATION, PROFILE_BIO, EVENT_ORGANIZER,"
                + " INDUSTRY, CURRENT_COMPANY, EVENT_ORGANIZER_DESCRIPTION]", invalid(p));

        // required texts may be empty but not missing; the optional ones may be missing
        p = valid();
        p.setEducation(null);
        p.setJobTitle(null);
        p.setCurrentLocation(null);
        assertEquals("[EDUCATION, JOB_TITLE, CURRENT_LOCATION]", invalid(p));
        p = valid();
        p.setEducation("");
        p.setJobTitle("");
        p.setIndustry(null);
        p.setCurrentCompany(null);
        p.setProfileBio("Loves Java and cocoa");
        assertEquals("[]", invalid(p));
        for (String industry : RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.industry_array)) {
            p.setIndustry(industry);
            assertEquals(industry, "[]", invalid(p));
        }
    }

    @Test
    public void connectionsAndNotes() {
        DbProfileItem p = new DbProfileItem();
        p.addConnectedUser("a");
        p.addConnectedUser("b");
        p.deleteConnectedUser("a");
        try {
            p.deleteConnectedUser("a");
            fail("deleting an absent id must throw");
        } catch (IllegalArgumentException expected) {
            assertEquals(Arrays.asList("b"), p.getConnectedUsersArray());
        }
        p.addFollowUpNote("b", "first");
        p.addFollowUpNote("b", "second");
        assertEquals("{b=second}", p.getFollowUpNotes().toString());
    }

    @Test
    public void parcelRoundTripKeepsEveryField() throws Exception {
        DbProfileItem p = valid();
        p.setExperience("exp");
        p.setProfilePictureURI("pic");
        p.setProfileBio("bio");
        p.setIsViewingAsHost(true);
        p.setEventOrganizer("org");
        p.setEventOrganizerDescription("desc");
        p.setEventOrganizerPictureURI("orgPic");
        p.setNumEventsHosted(7);
        p.addConnectedUser("u1");
        p.addFollowUpNote("u1", "call back");
        p.addFollowUpNote("u2", "met at fair");
        DbProfileItem back = roundTrip(p);
        for (java.lang.reflect.Method getter : DbProfileItem.class.getDeclaredMethods()) {
            if (getter.getName().startsWith("get") && getter.getParameterCount() == 0) {
                assertEquals(getter.getName(), getter.invoke(p), getter.invoke(back));
            }
        }
        p = new DbProfileItem();
        p.setConnectedUsersArray(null);
        assertNull(roundTrip(p).getConnectedUsersArray());
    }

    private static DbProfileItem roundTrip(DbProfileItem p) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return DbProfileItem.CREATOR.createFromParcel(parcel);
    }
}
