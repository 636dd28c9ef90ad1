/*
 * Runs the main screen: a toolbar plus a ViewPager with three tabs (all contacts, family, friends)
 * linked to a TabLayout. List rows and the add button call back into this activity to open a
 * contact, confirm a delete or start ContactNewActivity with id -1. Each fragment loads its
 * contacts only when its view is created. The activity therefore refreshes the lists by rebuilding
 * the pager adapter with new fragments, after a delete and whenever a child activity returns
 * RESULT_OK.
 */
package com.mironix.mycontact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mironix.mycontact.data.ContactDatabase;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements AllContactsFragment.OnAddContactListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * Creates new fragment instances on every call; setting a new adapter is how every list gets
     * reloaded.
     */
    private void setupViewPager(ViewPager viewPager) {
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new AllContactsFragment(), "Contacts");
        adapter.addFragment(new FamilyFragment(), "Family");
        adapter.addFragment(new FriendFragment(), "Friend");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onAddContact() {
        if (findViewById(R.id.viewpager) != null) {
            Intent intent = new Intent(MainActivity.this, ContactNewActivity.class);
            // -1 is the id that ContactNewActivity reads as "create a new contact".
            intent.putExtra("id", -1l);
            startActivityForResult(intent, 0);
        }
    }


    public void openContactDetail(long id) {
        Intent intent = new Intent(MainActivity.this, ContactDetailActivity.class);
        intent.putExtra("id", id);
        // Both launches use request code 0; onActivityResult ignores the code and looks only at
        // the result.
        startActivityForResult(intent, 0);
    }

    public void confirmDeleteContact(final long id) {

        final ContactDatabase database = new ContactDatabase(this);

        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                .setMessage("This contact will be deleted.").setTitle("Delete contact?")
                .setCancelable(true)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After the delete, the pager is rebuilt so that every tab drops the
                        // contact.
                        database.deleteContact(id);
                        setupViewPager(viewPager);
                    }

                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A child that finishes without RESULT_OK, such as one closed with back, leaves the lists
        // untouched.
        if (resultCode == RESULT_OK) {
            setupViewPager(viewPager);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_about:
                Intent i = new Intent(this, AboutActivity.class);
                startActivity(i);
                return true;
                default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Keeps fragments and titles in two parallel lists indexed by tab position; addFragment
     * appends to both so they stay aligned.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> fragmentTitles = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            fragmentTitles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitles.get(position);
        }
    }


}
