/*
 * Tests ProfileEditActivity's submit and picture upload against LocalCloud storage. The first test
 * submits nine fields and checks they are stored. It then deletes the stored profile before
 * returning a picked file, and expects both the upload to reach the bucket and the profile to be
 * written again. The second test stores a profile first and checks that a picture picked before
 * any submit leaves it unchanged. Uploads run only after the test starts TransferService from the
 * intent the app queued.
 */
package com.caldenor.everlink.frontend;

import static com.caldenor.everlink.LocalCloud.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.amazonaws.util.IOUtils;
import com.caldenor.everlink.LocalCloud;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DbProfileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditActivityTest {

    @Test
    public void submittedFieldsAreSavedAndPickedImageIsUploaded() throws Exception {
        final String id = LocalCloud.signedInId();
        Application app = RuntimeEnvironment.getApplication();
        ProfileEditActivity activity = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        // Boxes and values are in the same order as the getters read back below, so one array
        // comparison checks every field.
        int[] boxes = {R.id.first_name_edit_text, R.id.last_name_edit_text, R.id.email_address_edit_text,
                R.id.location_edit_text, R.id.age_edit_text, R.id.education_edit_text,
                R.id.job_title_edit_text, R.id.experience_edit_text, R.id.bio_edit_text};
        String[] values = {"Alan", "Turing", "alan@example.org", "London, UK", "41", "Cambridge",
                "Mathematician", "Codebreaking", "Computable numbers"};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) activity.findViewById(boxes[i])).setText(values[i]);
        }
        activity.findViewById(R.id.user_profile_submit_button).performClick();
        assertEquals("Profile Updated", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> LocalCloud.mapper().load(DbProfileItem.class, id) != null);
        DbProfileItem p = LocalCloud.mapper().load(DbProfileItem.class, id);
        // Age is read back as a number, so String.valueOf must give exactly 41.
        assertArrayEquals(values, new String[] {p.getFirstName(), p.getLastName(), p.getEmailAddress(),
                p.getCurrentLocation(), String.valueOf(p.getAge()), p.getEducation(), p.getJobTitle(),
                p.getExperience(), p.getProfileBio()});

        // The object key is the picked file's name, made random so runs do not collide.
        final String key = "edit-" + UUID.randomUUID() + ".png";
        // These are arbitrary bytes, because the upload is compared byte for byte and never
        // decoded as an image.
        byte[] bytes = "picture bytes".getBytes("UTF-8");
        File picked = Files.write(new File(app.getCacheDir(), key).toPath(), bytes).toFile();
        activity.uploadImageOnClick(null); // the "Upload Picture" button's android:onClick
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Deleting the stored profile lets the test see whether handling the pick writes it again.
        LocalCloud.mapper().delete(p);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Robolectric.buildService(TransferService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        waitUntil(() -> LocalCloud.s3().doesObjectExist("YOUR_S3_BUCKET_NAME", key));
        assertArrayEquals(bytes, IOUtils.toByteArray(
                LocalCloud.s3().getObject("YOUR_S3_BUCKET_NAME", key).getObjectContent()));
        waitUntil(() -> LocalCloud.mapper().load(DbProfileItem.class, id) != null); // pushed again
        // The profile written again still carries the first name that was submitted.
        assertEquals("Alan", LocalCloud.mapper().load(DbProfileItem.class, id).getFirstName());
    }

    @Test
    public void aPictureBeforeAnySubmitLeavesTheStoredProfileAsItIs() throws Exception {
        String id = LocalCloud.signedInId();
        // This profile is stored before the activity opens.
        LocalCloud.mapper().save(LocalCloud.profile(id, "Ada", "Lovelace"));
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "early-" + UUID.randomUUID() + ".png");
        Files.write(picked.toPath(), "picture bytes".getBytes("UTF-8"));
        ProfileEditActivity activity = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        activity.uploadImageOnClick(null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        LocalCloud.finishQueuedTasks(); // tasks run in order: a push would come first
        // If Ada is still stored, no push replaced the profile after the pick.
        assertEquals("Ada", LocalCloud.mapper().load(DbProfileItem.class, id).getFirstName());
    }
}
