/*
 * Turns a list of phone number strings into tappable rows, one per entry, using the platform's
 * one-line list layout. The adapter keeps the caller's list and listener as given and reads the
 * list by position on every bind. Each row's click hands the number bound to that row to the
 * listener.
 */
package com.mironix.mycontact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * One row per phone number of a contact; tapping a row hands its number to the listener.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.PhoneHolder> {
    private Context context;
    private List<String> phones;
    private PhoneCallListener listener;

    public ContactAdapter(Context context, List<String> phones, PhoneCallListener listener) {
        this.context = context;
        this.phones = phones;
        this.listener = listener;
    }

    @Override
    public PhoneHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing attachToRoot false lets RecyclerView attach the row itself; PhoneHolder looks up
        // the text1 view once per inflated row.
        View row = LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new PhoneHolder(row);
    }

    @Override
    public void onBindViewHolder(PhoneHolder holder, int position) {
        // Captured as final so the click handler passes the number bound now; a recycled holder
        // gets a new click listener on each rebind, replacing the old one.
        final String phone = phones.get(position);
        holder.phoneView.setText(phone);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.callPhone(phone);
            }
        });
    }

    @Override
    public int getItemCount() {
        return phones.size();
    }

    static class PhoneHolder extends RecyclerView.ViewHolder {
        TextView phoneView;

        PhoneHolder(View itemView) {
            super(itemView);
            phoneView = itemView.findViewById(android.R.id.text1);
        }
    }

    /**
     * Implemented by ContactDetailActivity, which dials the number.
     */
    public interface PhoneCallListener {
        void callPhone(String phone);
    }
}
