/*
 * Exercises ProfilePageActivity, the single-screen profile page, against the local store from
 * LocalCloud. It covers saving edited fields and industry, rejecting invalid input in place,
 * choosing, cropping and uploading a new picture, and listing connected users. Each test opens the
 * page through open, which waits until the first name is shown, so the profile has been read
 * before any click. Edits follow one pattern: click a field's edit button, then set its box; a
 * single submit click then validates and saves them all. Results are checked on screen and in the
 * stored profile, polled with waitUntil because saves and uploads run in the background.
 */
package com.caldenor.everlink.frontend;

import static com.caldenor.everlink.LocalCloud.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.android.camera.CropImageActivity;
import com.caldenor.everlink.LocalCloud;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DbProfileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.UUID;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProfilePageActivityTest {

    /**
     * The signed-in user's id; stored() and openOwn() both work on this profile.
     */
    private final String id = LocalCloud.signedInId();

    private static ProfilePageActivity open(String cognitoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfilePageActivity.class)
                .putExtra("cognitoId", cognitoId);
        // Once LocalCloud.show has brought up the activity, the wait blocks until the first name
        // is filled in, which is taken as the sign that the profile has been read.
        ProfilePageActivity activity = LocalCloud.show(Robolectric.buildActivity(ProfilePageActivity.class, intent));
        waitUntil(() -> text(activity, R.id.first_name_text_view).length() > 0);
        return activity;
    }

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    private DbProfileItem stored() {
        return LocalCloud.mapper().load(DbProfileItem.class, id);
    }

    /**
     * Saves a fresh profile before opening, so each test starts from the same known field values.
     */
    private ProfilePageActivity openOwn() {
        LocalCloud.mapper().save(LocalCloud.profile(id, "Ada", "Lovelace"));
        return open(id);
    }

    /**
     * The edit button has to be clicked before its box is set, matching how a user opens a field
     * for editing.
     */
    private static void edit(Activity activity, int button, int box, String typed) {
        activity.findViewById(button).performClick();
        ((EditText) activity.findViewById(box)).setText(typed);
    }

    @Test
    public void ownFieldAndIndustryAreSavedThenBecomingAHostOpensHostPage() {
        ProfilePageActivity activity = openOwn();
        edit(activity, R.id.edit_first_name_image_button, R.id.first_name_edit_text, "Augusta");
        activity.findViewById(R.id.edit_industry_image_button).performClick();
        ((Spinner) activity.findViewById(R.id.profileIndustrySpinner)).setSelection(Arrays.asList(
                activity.getResources().getStringArray(R.array.industry_array)).indexOf("Finance"));
        // Idling the main looper lets the spinner's selection reach the activity before submit is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.user_profile_submit_button).performClick();

        assertEquals("Augusta Finance", text(activity, R.id.first_name_text_view) + " "
                + text(activity, R.id.industry_text_view));
        waitUntil(() -> "Augusta".equals(stored().getFirstName()));
        // The untouched last name is unchanged, so only the edited fields were written.
        assertEquals("Finance Lovelace", stored().getIndustry() + " " + stored().getLastName());

        // Becoming a host opens HostPageActivity and sets the stored isViewingAsHost flag in the
        // background.
        activity.findViewById(R.id.becomeAHostButton).performClick();
        assertEquals(HostPageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        waitUntil(() -> stored().getIsViewingAsHost());
    }

    @Test
    public void invalidInputShowsMessageInItsPlaceAndIsNotSaved() throws Exception {
        ProfilePageActivity activity = openOwn();
        // A malformed email, an age of 13 and a company containing a domain are each expected to
        // be rejected.
        edit(activity, R.id.edit_email_address_image_button, R.id.email_address_edit_text, "ada-at-example");
        edit(activity, R.id.edit_age_image_button, R.id.age_edit_text, "13");
        edit(activity, R.id.edit_current_company_image_button, R.id.current_company_edit_text, "acme.com");
        activity.findViewById(R.id.user_profile_submit_button).performClick();

        // Each rejection replaces that field's displayed value with a message rather than showing
        // a toast.
        assertEquals("Invalid Input email must be valid", text(activity, R.id.email_address_text_view));
        assertEquals("Invalid Input all users must be older than 14", text(activity, R.id.age_text_view));
        assertEquals("Invalid Input text may not contain links or parts of links",
                text(activity, R.id.current_company_text_view));
        LocalCloud.finishQueuedTasks(); // tasks run in order: a push would come first
        // The stored email, age and company keep the values the saved profile already had.
        assertEquals("ada@example.org 30 Acme", stored().getEmailAddress() + " " + stored().getAge() + " "
                + stored().getCurrentCompany());
    }

    @Test
    public void newPictureIsCroppedUploadedKeptAndShownAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProfilePageActivity activity = openOwn();
        File picked = new File(app.getCacheDir(), "picked-" + UUID.randomUUID() + ".png");
        // A 400 by 300 image, larger than the crop target, saved as a PNG for the picker result to
        // point at.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picked);

        // The picture button starts a picker for result, and the test answers it with the PNG's
        // file URI.
        activity.findViewById(R.id.edit_profile_image_button).performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The pick leads straight to a crop request for a 180 by 180 output.
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals("180x180", crop.intent.getIntExtra("outputX", 0) + "x" + crop.intent.getIntExtra("outputY", 0));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null); // a cancelled crop changes nothing
        // After the cancelled crop, draining the tasks shows that no picture key was stored.
        LocalCloud.finishQueuedTasks();
        assertNull(stored().getProfilePictureURI());
        // The same crop intent is now run through the real cropper, and its result code and data
        // are handed back as if it had finished normally.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(),
                shadowOf(cropper).getResultIntent());
        // The cropped 180 pixel bitmap is shown on the button at once, before any upload.
        assertEquals(180, pictureWidth(activity));

        final String key = id + "profilePicture";
        // The upload goes through the SDK's TransferService. Robolectric only records started
        // services, so the recorded intent is taken from the shadow application and run by hand
        // with startCommand.
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(TransferService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // The object is stored under the signed-in id followed by "profilePicture", and that key,
        // not a URL, is what the profile keeps.
        waitUntil(() -> LocalCloud.s3().doesObjectExist("your-userfiles-bucket", key));
        waitUntil(() -> key.equals(stored().getProfilePictureURI()));
        // A fresh page for the same user loads the picture back from storage at the cropped width.
        final ProfilePageActivity again = open(id);
        waitUntil(() -> pictureWidth(again) == 180);
    }

    /**
     * Returns -1 while the button holds no bitmap, so callers can keep polling until the picture
     * arrives.
     */
    private static int pictureWidth(Activity activity) {
        ImageButton button = activity.findViewById(R.id.edit_profile_image_button);
        return button.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) button.getDrawable()).getBitmap().getWidth() : -1;
    }

    @Test
    public void connectedUsersAppearAsBarsThatOpenTheirReadOnlyPage() {
        String otherId = "us-east-1:" + UUID.randomUUID();
        LocalCloud.mapper().save(LocalCloud.profile(otherId, "Charles", "Babbage"));
        DbProfileItem me = LocalCloud.profile(id, "Ada", "Lovelace");
        me.addConnectedUser(otherId);
        // The signed-in profile lists the other user as a connection; the page shows it as one
        // profile bar.
        LocalCloud.mapper().save(me);

        ProfilePageActivity activity = open(id);
        final LinearLayout bars = activity.findViewById(R.id.profilePageConnectedUsersLinearLayout);
        waitUntil(() -> bars.getChildCount() == 1);
        assertEquals("Charles Babbage", ((TextView) bars.getChildAt(0).findViewById(R.id.profile_bar_name)).getText().toString());
        // Tapping a bar opens ProfilePageActivity for that user's id.
        bars.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfilePageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(otherId, next.getStringExtra("cognitoId"));

        ProfilePageActivity other = open(otherId); // someone else's page: nothing to edit
        assertEquals("Charles", text(other, R.id.first_name_text_view));
        // On another user's page, the option to become a host is hidden.
        assertEquals(View.GONE, other.findViewById(R.id.becomeAHostLinearLayout).getVisibility());
    }
}
