/*
 * Checks the detail screen end to end. A contact stored straight into the database is opened from
 * the Contacts tab, and its name, category label and one row per comma-separated number are
 * checked. Tapping a number first asks for the call permission. Once it is granted, the tapped
 * number is dialed, and later taps dial at once.
 */
package com.mironix.mycontact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mironix.mycontact.data.Contact;
import com.mironix.mycontact.data.ContactDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {

    @Test
    public void tappedContactShowsDetailsAndCallsTheTappedNumber() {
        Contact contact = new Contact();
        contact.name = "Bob";
        contact.phone = "111,222";
        contact.category = 2;
        // Written before the main screen starts, so the list is built with this contact already
        // present; category 2 is expected to show as Friend.
        new ContactDatabase(RuntimeEnvironment.getApplication()).addContact(contact);
        MainActivity main = Screens.startMain();

        Screens.row(Screens.list(main, 0), 0).performClick();
        ContactDetailActivity detail = (ContactDetailActivity) Screens.next(main);
        assertEquals("Bob", detail.getSupportActionBar().getTitle());
        assertEquals("Bob", Screens.text(detail.getWindow().getDecorView(), R.id.txtNameDetail));
        assertEquals("Friend", Screens.text(detail.getWindow().getDecorView(), R.id.txtCtg));
        RecyclerView phones = detail.findViewById(R.id.detail_recycler);
        // "111,222" is split into two rows.
        assertEquals(2, phones.getAdapter().getItemCount());

        View second = phones.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("222", Screens.text(second, android.R.id.text1));
        second.performClick();
        // Robolectric has not granted CALL_PHONE yet, so the tap asks for it instead of dialing.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission()
                .requestedPermissions[0]);
        // Only the permission request is started, no call yet.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(detail).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not answer permission requests, so the grant is fed back by hand,
        // reusing the request code the screen chose.
        detail.onRequestPermissionsResult(shadowOf(detail).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:222", call.getDataString());

        // With the permission now held, tapping the first row dials at once with no new request.
        phones.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("tel:111", shadowOf(detail).getNextStartedActivity().getDataString());
    }
}
