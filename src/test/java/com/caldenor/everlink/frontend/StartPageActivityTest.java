/*
 * Tests StartPageActivity, which is opened without any intent extras and works from the signed-in
 * user. It shows the user's name and stored picture, sends each button to its screen, falls back
 * to "No Name Set" when the first name is missing, and sends a user with no stored profile to
 * FirstTimeUseActivity. Each test seeds the local store through LocalCloud before building the
 * activity, then polls with waitUntil because the profile and picture load in the background.
 */
package com.caldenor.everlink.frontend;

import static com.caldenor.everlink.LocalCloud.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldenor.everlink.LocalCloud;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DbProfileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {

    @Test
    public void showsTheSignedInUsersNameAndPictureAndOpensTheScreens() throws Exception {
        String id = LocalCloud.signedInId();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        ImageIO.write(new BufferedImage(180, 180, BufferedImage.TYPE_INT_RGB), "png", png);
        // The picture is put in storage under the same key the profile records, so the page can
        // fetch it from the profile alone.
        LocalCloud.s3().putObject("your-userfiles-bucket", id + "profilePicture", png);
        DbProfileItem profile = LocalCloud.profile(id, "Ada", "Lovelace");
        profile.setProfilePictureURI(id + "profilePicture");
        LocalCloud.mapper().save(profile);

        final StartPageActivity activity = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        final TextView name = activity.findViewById(R.id.nameDisplay);
        final ImageView picture = activity.findViewById(R.id.profilePictureImageView);
        // The picture loads after the name, so the test waits for the bitmap before checking both.
        waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals("Ada Lovelace", name.getText().toString());
        assertEquals(180, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        // Click handlers are called directly with a null view. Each nextScreen call consumes one
        // started intent, so the checks follow the click order.
        activity.editProfileClick(null);
        assertEquals(ProfileEditActivity.class.getName(), nextScreen(activity, id));
        activity.viewProfileClick(null);
        assertEquals(ProfilePageActivity.class.getName(), nextScreen(activity, id));
        // The event screens receive no cognitoId extra, so the expected value is null.
        activity.createEventClick(null);
        assertEquals(CreateEventActivity.class.getName(), nextScreen(activity, null));
        activity.viewEventClick(null);
        assertEquals(EventListActivity.class.getName(), nextScreen(activity, null));
    }

    /**
     * Checks the cognitoId extra on the next started intent and returns its target class name for
     * the caller to compare.
     */
    private static String nextScreen(StartPageActivity activity, String cognitoId) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(cognitoId, next.getStringExtra("cognitoId"));
        return next.getComponent().getClassName();
    }

    @Test
    public void firstNameMissingShowsNoNameSet() {
        DbProfileItem profile = LocalCloud.profile(LocalCloud.signedInId(), "Ada", "Lovelace");
        // Only the first name is cleared; the page shows the placeholder in its place.
        profile.setFirstName(null);
        LocalCloud.mapper().save(profile);
        final StartPageActivity activity = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        final TextView name = activity.findViewById(R.id.nameDisplay);
        waitUntil(() -> name.getText().toString().equals("No Name Set"));
    }

    @Test
    public void userWithoutProfileIsTakenToOnboarding() {
        String id = LocalCloud.signedInId();
        // No profile is saved for the signed-in id, so the page redirects once its load comes back
        // empty.
        final StartPageActivity activity = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(FirstTimeUseActivity.class.getName(), nextScreen(activity, id));
    }
}
