/*
 * Checks QRScannerActivity: it shows the signed-in user's id as a QR code, lets go of the camera
 * reader while off screen, and connects both users only when a scanned code is a known Cognito id.
 * openScanner saves two profiles, records their ids in myId and otherId, and waits for the drawer
 * to show the signed-in name before returning. scan skips the camera by reaching the reader's
 * private listener through reflection and handing it the text, then idles the main looper so the
 * posted UI work runs. Connection results are read back from both stored profiles.
 */
package com.caldenor.everlink.frontend;

import static com.caldenor.everlink.LocalCloud.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldenor.everlink.LocalCloud;
import com.caldenor.everlink.R;
import com.caldenor.everlink.backend.DbProfileItem;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import github.nisrulz.qreader.QRDataListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class QRScannerActivityTest {

    /**
     * Filled in by openScanner; tests read these fields only after calling it.
     */
    private String myId;
    private String otherId;

    /** Saves the signed-in user and a second user, opens the scanner as the drawer does. */
    private QRScannerActivity openScanner() {
        myId = LocalCloud.signedInId();
        otherId = "us-east-1:" + UUID.randomUUID();
        LocalCloud.mapper().save(LocalCloud.profile(myId, "Ada", "Lovelace"));
        LocalCloud.mapper().save(LocalCloud.profile(otherId, "Grace", "Hopper"));
        Intent intent = new Intent().putExtra("cognitoId", myId);
        QRScannerActivity activity = LocalCloud.show(Robolectric.buildActivity(QRScannerActivity.class, intent));
        TextView drawerName = activity.findViewById(R.id.drawer_username_text_view);
        // The drawer name appearing shows that the signed-in profile has been read.
        waitUntil(() -> drawerName.getText().toString().equals("Ada Lovelace"));
        return activity;
    }

    /** Delivers a decoded text the way the camera does: through the scanner's listener. */
    private static void scan(QRScannerActivity activity, String text) throws Exception {
        // qrDataListener is a private field of the reader, read by reflection because there is no
        // camera frame to decode here.
        Field listener = activity.qrReader.getClass().getDeclaredField("qrDataListener");
        listener.setAccessible(true);
        ((QRDataListener) listener.get(activity.qrReader)).onDetected(text);
        // Idling runs whatever the listener posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCameraIsLetGoWhileTheScreenIsNotShown() {
        LocalCloud.mapper().save(LocalCloud.profile(LocalCloud.signedInId(), "Ada", "Lovelace"));
        ActivityController<QRScannerActivity> controller = Robolectric.buildActivity(QRScannerActivity.class,
                new Intent().putExtra("cognitoId", LocalCloud.signedInId()));
        QRScannerActivity activity = LocalCloud.show(controller);
        // The reader's private running flag is true while the activity is resumed.
        assertTrue(ReflectionHelpers.<Boolean>getField(activity.qrReader, "running"));
        // Pausing and stopping the screen must turn the reader off, and restarting it must turn
        // the reader back on.
        controller.pause().stop();
        assertFalse(ReflectionHelpers.<Boolean>getField(activity.qrReader, "running"));
        controller.restart().start().resume();
        assertTrue(ReflectionHelpers.<Boolean>getField(activity.qrReader, "running"));
    }

    private static DbProfileItem load(String id) {
        return LocalCloud.mapper().load(DbProfileItem.class, id);
    }

    @Test
    public void showsOwnIdAsQrAndConnectsScannedUserThenOpensReminder() throws Exception {
        QRScannerActivity activity = openScanner();

        // The shown QR bitmap is decoded with ZXing from its raw pixels, and it must hold the
        // signed-in user's id.
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.userQRImageView)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(myId, new QRCodeReader().decode(binary).getText());

        scan(activity, otherId);
        // The scanned text is echoed in code_info as soon as it arrives.
        assertEquals(otherId, ((TextView) activity.findViewById(R.id.code_info)).getText().toString());
        // A dialog appears once the scan is accepted. The connection must then be stored on both
        // profiles, each listing the other.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        waitUntil(() -> load(myId).getConnectedUsersArray().contains(otherId)
                && load(otherId).getConnectedUsersArray().contains(myId));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button leads to FollowUpRemidner with the scanned user's name and email.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FollowUpRemidner.class.getName(), next.getComponent().getClassName());
        assertEquals("Grace Hopper", next.getStringExtra("usersName"));
        assertEquals("grace@example.org", next.getStringExtra("usersEmail"));
    }

    @Test
    public void onlyAKnownCognitoIdConnectsAndOnlyOnce() throws Exception {
        QRScannerActivity activity = openScanner();

        String plainId = "plain-" + UUID.randomUUID(); // a stored profile, but not a Cognito id
        LocalCloud.mapper().save(LocalCloud.profile(plainId, "Alan", "Turing"));
        // The plain id is echoed on screen like any scan, but it is not expected to connect.
        scan(activity, plainId);
        assertEquals(plainId, ((TextView) activity.findViewById(R.id.code_info)).getText().toString());
        scan(activity, "us-east-1:" + UUID.randomUUID()); // Cognito form, but no such profile
        scan(activity, otherId);
        scan(activity, otherId); // the camera sees the same code again
        // Drain, idle, then drain again: the loads finish, their results run on the main thread,
        // and the saves those results queued are finished too.
        LocalCloud.finishQueuedTasks();
        shadowOf(Looper.getMainLooper()).idle();
        LocalCloud.finishQueuedTasks(); // the pushes queued by the last results

        // Only one dialog was shown, so the repeated scan and the two rejected ids produced none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Each side holds exactly one entry, so the second scan of the same code added no
        // duplicate.
        assertEquals(Collections.singletonList(otherId), load(myId).getConnectedUsersArray());
        assertEquals(Collections.singletonList(myId), load(otherId).getConnectedUsersArray());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button only shows a toast naming the new connection and starts no activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Grace Hopper was added to your profile under \"My Connections\" ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
