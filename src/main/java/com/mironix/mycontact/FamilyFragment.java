/*
 * Lists only the contacts of category 1, which ContactListAdapter labels "Family". The contacts
 * are read once, when the view is created, so later changes appear only after MainActivity
 * rebuilds its pager.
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

public class FamilyFragment extends Fragment {
    private Context context;
    private ContactListAdapter adapter;
    public FamilyFragment() {
        // Empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_family,
                container, false);
        context = view.getContext();
        ListView listView = view.findViewById(android.R.id.list);
        ContactDatabase database = new ContactDatabase(context);
        // Category 1 is what ContactNewActivity stores when the family button is checked.
        adapter = new ContactListAdapter(context,database.getContactsByCategory(1));
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
