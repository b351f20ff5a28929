package com.caldenor.everlink.frontend;

import static com.caldenor.everlink.LocalCloud.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.caldenor.everlink.LocalCloud;
import com.caldenor.everlink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {

    @Test
    public void showsTheSignedInUsersName() {
        String id = LocalCloud.signedInId();
        LocalCloud.mapper().save(LocalCloud.profile(id, "Ada", "Lovelace"));

        final StartPageActivity activity = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        final TextView name = activity.findViewById(R.id.nameDisplay);
        waitUntil(() -> name.getText().toString().equals("Ada Lovelace"));
    }

    @Test
    public void userWithoutProfileIsTakenToOnboarding() {
        String id = LocalCloud.signedInId();
        final StartPageActivity activity = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstTimeUseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("cognitoId"));
    }
}
