/*
 * Exercises contact photos on the form: choosing the camera or the gallery from a dialog on the
 * photo view, the permission requests that come first, the results handed back, and how the saved
 * photo shows in the list, detail and edit screens. NATIVE graphics mode makes Robolectric encode
 * and decode real JPEG pixels, so bitmap sizes can be checked. The helpers at the bottom tap the
 * chooser, grant permissions and pull started intents from the screen's queue in order.
 */
package com.mironix.mycontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.mironix.mycontact.data.Contact;
import com.mironix.mycontact.data.ContactDatabase;
import com.mironix.mycontact.util.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    @Test
    public void cameraPhotoIsPreviewedSavedAndShownInListAndDetail() throws IOException {
        MainActivity main = Screens.startMain();
        ((View) Screens.list(main, 0).getParent()).findViewById(R.id.fab).performClick();
        ActivityController<ContactNewActivity> screen = Robolectric.buildActivity(
                ContactNewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Activity form = screen.get();
        choose(form, 0);
        // The camera needs two grants in turn, CAMERA and then storage write; each answer grants
        // the last request, which lets the form ask for the next.
        assertEquals(Manifest.permission.CAMERA, answer(form).requestedPermissions[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                answer(form).requestedPermissions[0]);

        // started skips the recorded permission-request intents to reach the capture intent.
        Intent camera = started(form, MediaStore.ACTION_IMAGE_CAPTURE);
        // The screen is rebuilt while the camera is in front.
        form = screen.recreate().get();
        // The uri is read from the intent the old instance started, so the rebuilt form has to
        // know the same target for the result below to show.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // Acts as the camera app by writing a 1600x1200 JPEG where the form asked for it.
        writeJpeg(form.getContentResolver().openOutputStream(output), 1600, 1200);
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        // The preview is fitted to 512 on the longer side: 1200*512/1600 = 384.
        assertEquals(512, shown(form, R.id.imgPerson).getWidth());
        assertEquals(384, shown(form, R.id.imgPerson).getHeight());

        Screens.fill(form, "Ann", "111", true);
        form.findViewById(R.id.btnSave).performClick();
        Screens.back(main, form);
        Contact stored = new ContactDatabase(main).getAllContacts().get(0);
        // Only a timestamped file name is stored, not a path; the list row decodes that file at
        // its full 1600 width.
        assertTrue(stored.photo.matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        ImageView listPhoto = Screens.row(Screens.list(main, 0), 0).findViewById(R.id.imgPersonAllCont);
        assertEquals(1600, ((BitmapDrawable) listPhoto.getDrawable()).getBitmap().getWidth());

        Screens.row(Screens.list(main, 0), 0).performClick();
        Activity detail = Screens.next(main);
        assertEquals(1600, shown(detail, R.id.imgPersonDetail).getWidth());

        // A camera cancelled on the edit screen keeps the stored photo; a later blank edit
        // screen starts with none.
        shadowOf(detail).clickMenuItem(R.id.edit_contact_detail);
        Activity edit = Screens.next(detail);
        // A second later, so the camera's file name differs from the stored one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        choose(edit, 0);
        // With the capture cancelled, the following save keeps the stored file name.
        shadowOf(edit).receiveResult(started(edit, MediaStore.ACTION_IMAGE_CAPTURE),
                Activity.RESULT_CANCELED, null);
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals(stored.photo, new ContactDatabase(main).getContact(stored.id).photo);
        // Id -1 opens the edit screen as a blank form; saving it adds a Friend contact whose photo
        // stays empty.
        Activity blank = Screens.start(new Intent(main, ContactEditActivity.class).putExtra("id", -1L));
        Screens.fill(blank, "Bob", "222", false);
        blank.findViewById(R.id.btnSave).performClick();
        assertEquals("", new ContactDatabase(main).getContactsByCategory(2).get(0).photo);

        // A recycled row whose photo file is gone shows the placeholder.
        View row = Screens.row(Screens.list(main, 1), 0);
        // The file is deleted after the row was built, and that same view is then bound again.
        new File(ImageUtils.getPhotoDirectory(), stored.photo).delete();
        // Passing the old row as convertView makes getView rebind it, as ListView recycling does.
        listPhoto = Screens.list(main, 1).getAdapter().getView(0, row, null)
                .findViewById(R.id.imgPersonAllCont);
        assertEquals(R.drawable.ic_user_photo, shadowOf(listPhoto.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void galleryPhotoGoesThroughCropOnNewAndEditScreens() throws IOException {
        MainActivity main = Screens.startMain();
        // The stored contact's edit screen and a new form are both opened first and stay alive
        // together through the loop below.
        Screens.add(main, "Ann", "111", true);
        Screens.row(Screens.list(main, 0), 0).performClick();
        Activity detail = Screens.next(main);
        shadowOf(detail).clickMenuItem(R.id.edit_contact_detail);
        Activity edit = Screens.next(detail);
        Activity form = Screens.openNew(main);
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting into MediaStore gives a content uri for the gallery pick to return.
        Uri picked = form.getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

        choose(form, 1);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                answer(form).requestedPermissions[0]);
        shadowOf(form).receiveResult(started(form, Intent.ACTION_PICK), Activity.RESULT_OK,
                new Intent().setData(picked));
        // With no activity resolving the crop action, the form shows this toast instead of
        // cropping.
        assertEquals("Cann't find image croping app", ShadowToast.getTextOfLatestToast());

        ResolveInfo cropApp = new ResolveInfo();
        cropApp.activityInfo = new ActivityInfo();
        cropApp.activityInfo.packageName = "crop.app";
        cropApp.activityInfo.name = "crop.app.CropActivity";
        // Registering a resolver for the crop action with an image type lets the form find a crop
        // app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.camera.action.CROP").setType("image/*"), cropApp);
        List<String> photos = new ArrayList<>();
        for (Activity screen : new Activity[]{form, edit}) {
            choose(screen, 1);
            shadowOf(screen).receiveResult(started(screen, Intent.ACTION_PICK),
                    Activity.RESULT_OK, new Intent().setData(picked));
            Intent crop = started(screen, "com.android.camera.action.CROP");
            assertEquals("crop.app.CropActivity", crop.getComponent().getClassName());
            assertEquals(picked, crop.getData());
            Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The crop output is a file uri; a 512x512 JPEG is written at its path, as a crop app
            // would.
            writeJpeg(new FileOutputStream(output.getPath()), 512, 512);
            shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
            // The square crop is expected to preview 64 pixels wide.
            assertEquals(64, shown(screen, R.id.imgPerson).getWidth());
            Screens.fill(screen, "Ann", "111", true);
            screen.findViewById(R.id.btnSave).performClick();
            // The saved contact is expected to store the crop output's file name.
            photos.add(output.getLastPathSegment());
        }
        // The new screen stored a second contact; the edit screen changed the first.
        List<Contact> stored = new ContactDatabase(main).getAllContacts();
        // Rows come back ordered by id: index 0 is Ann as changed by the edit pass, and index 1 is
        // the contact the new form added.
        assertEquals(photos.get(1), stored.get(0).photo);
        assertEquals(photos.get(0), stored.get(1).photo);
    }

    @Test
    public void scaledSizeKeepsAspectWithLongerSideAtMaximum() {
        // Landscape gives 1000*512/2000 = 256, and portrait gives 1200*512/1600 = 384.
        assertEquals(new Pair<>(512, 256), ImageUtils.getScaledSize(512, 2000, 1000));
        assertEquals(new Pair<>(384, 512), ImageUtils.getScaledSize(512, 1200, 1600));
    }

    /** Taps the photo and picks an item of the chooser: 0 camera, 1 gallery. */
    private static void choose(Activity screen, int item) {
        screen.findViewById(R.id.imgPerson).performClick();
        // Clicks the dialog's list item by index, which runs the form's chooser handler.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Grants the permission the screen asked for last and hands the grant back. */
    private static PermissionsRequest answer(Activity screen) {
        PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Granting first means any permission check inside the callback sees the permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        return asked;
    }

    /** The last intent with this action that the screen started, past permission requests. */
    private static Intent started(Activity screen, String action) {
        Intent intent;
        // Pops intents in start order and discards the ones that don't match, so a second call
        // only sees later starts; the first match is returned.
        while ((intent = shadowOf(screen).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) return intent;
        }
        throw new AssertionError("not started: " + action);
    }

    private static Bitmap shown(Activity screen, int id) {
        // Expects the view's drawable to be a BitmapDrawable, as set from a decoded photo.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
    }

    private static void writeJpeg(OutputStream out, int width, int height) throws IOException {
        // Closing the passed stream flushes the JPEG before the test delivers the result.
        try (OutputStream stream = out) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
    }
}
