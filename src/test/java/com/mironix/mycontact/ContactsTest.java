/*
 * Tests adding, validating, editing and deleting contacts through the real screens, checking what
 * lands in the database and what each tab lists. Counts are absolute because each test starts from
 * the empty storage of a fresh Robolectric application. Screens fills the forms and passes results
 * between the parent and child screens.
 */
package com.mironix.mycontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.mironix.mycontact.data.Contact;
import com.mironix.mycontact.data.ContactDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Test
    public void addedFamilyContactIsStoredAndListedInContactsAndFamily() {
        MainActivity main = Screens.startMain();
        // Main number 111 plus one extra number 222, marked family.
        Screens.add(main, "Ann", "111", true, "222");

        List<Contact> stored = new ContactDatabase(main).getAllContacts();
        assertEquals(1, stored.size());
        // Numbers are stored comma-joined, with the main number first.
        assertEquals("111,222", stored.get(0).phone);
        assertEquals(1, stored.get(0).category);
        // A list row shows only the first stored number.
        assertEquals(Arrays.asList("Ann 111 Family"), Screens.rows(main, 0));
        // With no photo chosen, the row shows the placeholder drawable.
        ImageView photo = Screens.row(Screens.list(main, 0), 0).findViewById(R.id.imgPersonAllCont);
        assertEquals(R.drawable.ic_user_photo, shadowOf(photo.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList("Ann 111 Family"), Screens.rows(main, 1));
        assertEquals(Arrays.asList(), Screens.rows(main, 2));

        // An empty main number with one extra still saves, and the extra becomes the number shown.
        Screens.add(main, "Bob", "", false, "333");
        assertEquals(Arrays.asList("Bob 333 Friend"), Screens.rows(main, 2));
    }

    @Test
    public void emptyNameThenEmptyPhoneAreRefused() {
        MainActivity main = Screens.startMain();
        Activity form = Screens.openNew(main);

        // The name is checked before the phone, so a blank name gets its toast even though a phone
        // is filled.
        Screens.fill(form, "", "111", true);
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());

        // The extra field added here is blank too, so no phone at all is given.
        Screens.fill(form, "Ann", "", true, "");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter your phone no", ShadowToast.getTextOfLatestToast());

        // A refused save keeps the form open and stores nothing.
        assertFalse(form.isFinishing());
        assertEquals(0, new ContactDatabase(main).getAllContacts().size());
    }

    @Test
    public void editFromDetailUpdatesStoredContactAndMainList() {
        MainActivity main = Screens.startMain();
        Screens.add(main, "Ann", "111", true, "222");
        Screens.row(Screens.list(main, 0), 0).performClick();
        ContactDetailActivity detail = (ContactDetailActivity) Screens.next(main);

        shadowOf(detail).clickMenuItem(R.id.edit_contact_detail);
        Activity edit = Screens.next(detail);
        assertEquals("Ann", ((EditText) edit.findViewById(R.id.txtName)).getText().toString());
        assertEquals("111", ((EditText) edit.findViewById(R.id.txtPhNo)).getText().toString());
        assertTrue(((RadioButton) edit.findViewById(R.id.rBtnFamily)).isChecked());
        // Only the name, the main phone and the category change; the extra field keeps the 222 it
        // loaded with.
        Screens.fill(edit, "Anna", "999", false);
        edit.findViewById(R.id.btnSave).performClick();
        // back passes the edit screen's result to detail, and the title is then expected to show
        // the new name.
        Screens.back(detail, edit);

        Contact stored = new ContactDatabase(main).getAllContacts().get(0);
        assertEquals("Anna", stored.name);
        // The new main number replaces the first one and the extra is kept: 999,222.
        assertEquals("999,222", stored.phone);
        assertEquals(2, stored.category);
        assertEquals("Anna", detail.getSupportActionBar().getTitle());

        Screens.back(main, detail);
        assertEquals(Arrays.asList("Anna 999 Friend"), Screens.rows(main, 0));

        // The new-contact screen, given a stored id, shows that contact and saves over it.
        Activity form = Screens.start(new Intent(main, ContactNewActivity.class)
                .putExtra("id", stored.id));
        assertEquals("Anna", ((EditText) form.findViewById(R.id.txtName)).getText().toString());
        // Extra numbers load into the added phone fields, here one field holding 222.
        assertEquals("222", ((EditText) ((ViewGroup) form.findViewById(R.id.add_new_phone))
                .getChildAt(0)).getText().toString());
        assertTrue(((RadioButton) form.findViewById(R.id.rBtnFriend)).isChecked());
        ((EditText) form.findViewById(R.id.txtName)).setText("Ann");
        form.findViewById(R.id.btnSave).performClick();
        // A new main screen reads the database, showing that the save overwrote the one stored
        // contact.
        assertEquals(Arrays.asList("Ann 999 Friend"), Screens.rows(Screens.startMain(), 0));
    }

    @Test
    public void longPressAsksBeforeDeleting() {
        MainActivity main = Screens.startMain();
        Screens.add(main, "Ann", "111", true);

        Screens.row(Screens.list(main, 0), 0).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel leaves the contact in place; idle runs the queued dialog and list work before the
        // count.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertEquals(1, Screens.rows(main, 1).size());

        Screens.row(Screens.list(main, 0), 0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        Screens.idle();
        // Confirming removes the contact from the database and from both the Contacts and the
        // Family tab.
        assertEquals(0, new ContactDatabase(main).getAllContacts().size());
        assertEquals(Arrays.asList(), Screens.rows(main, 0));
        assertEquals(Arrays.asList(), Screens.rows(main, 1));
    }
}
