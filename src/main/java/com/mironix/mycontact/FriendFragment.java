/*
 * Lists only the contacts of category 2, which ContactListAdapter labels "Friend", reading them
 * from a new ContactDatabase each time the view is created. Taps and long presses on rows go
 * through the adapter to MainActivity.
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

public class FriendFragment extends Fragment {
    private Context context;
    private ContactListAdapter adapter;
    public FriendFragment() {
        // Empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend,
                container, false);
        this.context = view.getContext();
        ListView listView = view.findViewById(android.R.id.list);
        ContactDatabase database = new ContactDatabase(this.context);
        // Category 2 is what ContactNewActivity stores when the family button is unchecked.
        adapter = new ContactListAdapter(this.context,database.getContactsByCategory(2));
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
