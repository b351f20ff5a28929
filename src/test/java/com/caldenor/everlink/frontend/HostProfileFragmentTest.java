/*
 * Tests the organizer section of the host profile tab. It covers editing and saving the organizer
 * name and description, and replacing the organizer picture through a pick, a crop and an upload.
 * Both tests open the page through HostPageActivityTest.openAsHost and wait for the tab's view.
 * The first test holds LocalCloud's tasks with a latch so it can press submit before the profile
 * loads, then releases them. The second test drives the pick and crop activities by hand with
 * receiveResult and starts the transfer service itself so the upload runs.
 */
package com.caldenor.everlink.frontend;

import static com.caldenor.everlink.LocalCloud.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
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
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HostProfileFragmentTest {

    @Test
    public void organizerNameAndDescriptionAreSavedAndReloaded() {
        String id = LocalCloud.signedInId();
        // Queued tasks wait until this latch is counted down, so the profile load stays pending.
        CountDownLatch held = LocalCloud.holdTasks();
        HostPageActivity activity = HostPageActivityTest.openAsHost(id);
        View tab = HostPageActivityTest.tab(activity, HostProfileFragment.class).getView();
        TextView name = tab.findViewById(R.id.hostOrganizerNameTextView);
        tab.findViewById(R.id.hostOrganizerEditNameImageButton).performClick();
        tab.findViewById(R.id.host_profile_submit_button).performClick(); // profile not loaded: nothing to save yet
        // The name edit box is still visible, which shows the early submit did not end editing.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.hostOrganizerNameEditText).getVisibility());
        held.countDown();
        // The stored profile has no organizer name, so once it loads the tab shows No Name.
        waitUntil(() -> name.getText().toString().equals("No Name"));

        tab.findViewById(R.id.hostOrganizerEditNameImageButton).performClick();
        tab.findViewById(R.id.hostOrganizerDescriptionImageButton).performClick();
        // Either edit button must bring up the submit button.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.host_profile_submit_button).getVisibility());
        ((EditText) tab.findViewById(R.id.hostOrganizerNameEditText)).setText("Hopper Talks");
        ((EditText) tab.findViewById(R.id.hostOrganizerDescriptionEditText)).setText("Monthly compiler talks");
        tab.findViewById(R.id.host_profile_submit_button).performClick();

        // Saving is asynchronous. Polling on the name and then reading the description works
        // because both fields are stored on the same profile item.
        waitUntil(() -> "Hopper Talks".equals(LocalCloud.mapper().load(DbProfileItem.class, id).getEventOrganizer()));
        DbProfileItem saved = LocalCloud.mapper().load(DbProfileItem.class, id);
        assertEquals("Monthly compiler talks", saved.getEventOrganizerDescription());
        // After submit, the name is shown again in its visible TextView.
        assertEquals(View.VISIBLE, name.getVisibility());

        // A second activity reloads from storage, which proves the values were persisted and were
        // not only left in the views.
        View again = HostPageActivityTest.tab(
                LocalCloud.show(Robolectric.buildActivity(HostPageActivity.class, new Intent())),
                HostProfileFragment.class).getView();
        TextView description = again.findViewById(R.id.hostOrganizerDescriptionTextView);
        waitUntil(() -> description.getText().toString().equals("Monthly compiler talks"));
        assertEquals("Hopper Talks", ((TextView) again.findViewById(R.id.hostOrganizerNameTextView)).getText().toString());
    }

    @Test
    public void organizerPictureIsCroppedUploadedAndItsKeySaved() throws Exception {
        String id = LocalCloud.signedInId();
        HostPageActivity activity = HostPageActivityTest.openAsHost(id);
        View tab = HostPageActivityTest.tab(activity, HostProfileFragment.class).getView();
        // Waits until the name view has been filled, which happens once the profile has loaded.
        waitUntil(() -> ((TextView) tab.findViewById(R.id.hostOrganizerNameTextView)).getText().length() > 0);

        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // The source picture is 1600 × 1200.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", picked);
        ImageButton picture = tab.findViewById(R.id.OrganizerImageView);
        ShadowActivity host = shadowOf(activity);
        picture.performClick(); // a crop cancelled after the pick changes nothing
        host.receiveResult(host.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A cancelled crop returns no result intent.
        host.receiveResult(host.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Runs every queued task so that any save would already have happened before the null
        // check.
        LocalCloud.finishQueuedTasks();
        assertNull(LocalCloud.mapper().load(DbProfileItem.class, id).getEventOrganizerPictureURI());

        picture.performClick();
        Intent pick = host.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = host.getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop activity is actually created from the crop intent, and its result code and
        // intent are fed back to the host as the crop's answer.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        host.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The stored key is the user id followed by organizerPicture.
        String key = id + "organizerPicture";
        waitUntil(() -> key.equals(LocalCloud.mapper().load(DbProfileItem.class, id).getEventOrganizerPictureURI()));
        // From the 1600 × 1200 pick, the shown bitmap is 800 px wide, and the stored PNG is
        // checked below to be 800 × 450, a 16:9 shape.
        assertEquals(800, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        // The upload goes through TransferService, which the test starts from the service intent
        // the app queued. Without this step the object never appears in the bucket.
        Robolectric.buildService(TransferService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        waitUntil(() -> LocalCloud.s3().doesObjectExist("your-userfiles-bucket", key));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decodes only the image bounds, not its pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(LocalCloud.s3().getObject("your-userfiles-bucket", key).getObjectContent(), null, size);
        assertEquals(800, size.outWidth);
        assertEquals(450, size.outHeight);
    }
}
