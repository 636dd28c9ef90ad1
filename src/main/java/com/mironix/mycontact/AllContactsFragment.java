/*
 * Shows every stored contact in a ListView, with a floating button for adding one. The contacts
 * are read once, when the view is created, and handed to ContactListAdapter. The fragment never
 * reloads them itself, so MainActivity shows changes by rebuilding its pager. A tap on the button
 * is passed on to the hosting activity's onAddContact.
 */
package com.mironix.mycontact;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.mironix.mycontact.data.ContactDatabase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class AllContactsFragment extends Fragment {
    private Context context;
    private ContactListAdapter adapter;
    public AllContactsFragment() {
        // Empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_allcontact,
                container, false);
        context = view.getContext();
        ListView listView = view.findViewById(android.R.id.list);
        ContactDatabase database = new ContactDatabase(context);
        adapter = new ContactListAdapter(context,database.getAllContacts());
        listView.setAdapter(adapter);

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The object returned by getActivity() must implement OnAddContactListener, or this
                // cast throws.
                OnAddContactListener listener = (OnAddContactListener) getActivity();
                listener.onAddContact();
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The hosting activity implements this to open the add-contact screen, as MainActivity does.
     */
    public interface OnAddContactListener {
        void onAddContact();
    }
}
