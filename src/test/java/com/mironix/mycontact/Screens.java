/*
 * Starts activities from the intents the app itself recorded, so navigation follows the app's own
 * requests. Each start runs Robolectric's full lifecycle setup. Child results are returned by hand
 * through back, and idle drains the main looper so queued UI work lands before assertions.
 */
package com.mironix.mycontact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Drives the app's screens under Robolectric as Android would start and join them. */
class Screens {

    static MainActivity startMain() {
        // Uses the manifest's launcher intent, so the cast fails if MainActivity is not the
        // launcher.
        return (MainActivity) start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mironix.mycontact"));
    }

    static Activity start(Intent intent) {
        try {
            // An intent without an explicit component cannot be started this way.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen that the given one asked for last. */
    static Activity next(Activity from) {
        // Consumes the queue entry, so a second call starts a later screen.
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Hands the finished child's result back to the screen that started it. */
    static void back(Activity parent, Activity child) {
        if (!child.isFinishing()) child.finish();
        // receiveResult matches the child's intent against the parent's recorded starts to find
        // the request code.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView list(MainActivity main, int tab) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        // Switching without smooth scrolling and then idling lets the ViewPager create the tab's
        // fragment before it is searched.
        idle();
        Class<?> type = new Class<?>[]{AllContactsFragment.class, FamilyFragment.class,
                FriendFragment.class}[tab];
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (ListView) fragment.getView().findViewById(android.R.id.list);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    static View row(ListView list, int position) {
        // Builds a fresh row with no recycled view, whatever is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Each row of a tab as "name phone category". */
    static List<String> rows(MainActivity main, int tab) {
        ListView list = list(main, tab);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            rows.add(text(row, R.id.txtPersonName) + " " + text(row, R.id.txtPhoneNo) + " "
                    + text(row, R.id.txtCategory));
        }
        return rows;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Fills the new or edit form: name, main phone, one more phone each, family or friend. */
    static void fill(Activity form, String name, String phone, boolean family, String... more) {
        ((EditText) form.findViewById(R.id.txtName)).setText(name);
        ((EditText) form.findViewById(R.id.txtPhNo)).setText(phone);
        // Each extra taps add-phone and then types into the newest child, so extras go in order
        // after any fields already there.
        LinearLayout extras = form.findViewById(R.id.add_new_phone);
        for (String extra : more) {
            form.findViewById(R.id.btnAddNew).performClick();
            ((EditText) extras.getChildAt(extras.getChildCount() - 1)).setText(extra);
        }
        // Clicking the radio button runs its click handling as a user's tap would.
        form.findViewById(family ? R.id.rBtnFamily : R.id.rBtnFriend).performClick();
    }

    /** Opens the new-contact screen from the FAB of the Contacts tab. */
    static Activity openNew(MainActivity main) {
        ((View) list(main, 0).getParent()).findViewById(R.id.fab).performClick();
        return next(main);
    }

    /** Adds a contact from the FAB of the Contacts tab and returns to the main screen. */
    static void add(MainActivity main, String name, String phone, boolean family,
                    String... more) {
        Activity form = openNew(main);
        fill(form, name, phone, family, more);
        form.findViewById(R.id.btnSave).performClick();
        // back hands the form's result to main and idles so that main can refresh its list.
        back(main, form);
    }
}
