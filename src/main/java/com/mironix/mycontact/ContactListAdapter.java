/*
 * Turns a list of contacts into list rows that show the name, the first phone number, a category
 * label and a photo. getView reuses a recycled row when it gets one and fills it from the contact
 * at that position. It also stores the contact's id as the row's tag. A tap on a row asks
 * MainActivity to open that contact, and a long press asks it to confirm deletion, so the
 * adapter's context must be a MainActivity. A null list behaves as an empty one.
 */
package com.mironix.mycontact;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mironix.mycontact.data.Contact;

import java.io.File;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {
    private Context context;
    private List<Contact> contacts;

    public ContactListAdapter(Context context, List<Contact> data) {
        this.context = context;
        this.contacts = data;
    }

    /**
     * Category 2 is labelled Friend and every other value Family, so 1 and 0 both give "Family".
     */
    public String getCategoryName(int catagoryId) {
        return catagoryId == 2 ? "Friend" : "Family";
    }

    @Override
    public int getCount() {
        if (contacts != null)
            return contacts.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        if (contacts != null)
            return contacts.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // Returns the contact's own id rather than the position, so a row's id stays with its
        // contact.
        if (contacts != null)
            return contacts.get(position).id;
        else
            return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.contact_list_item, parent, false);
        }

        Contact currContact = (Contact) getItem(position);
        int cat = currContact.category;
        String phoneno = currContact.phone;
        // Phones are stored joined by commas, so "111,222" shows only "111"; an empty phone string
        // still yields one empty element.
        String[] phone = phoneno.split(",");

        ImageView photoView = convertView.findViewById(R.id.imgPersonAllCont);
        TextView nameView = convertView.findViewById(R.id.txtPersonName);
        TextView phoneView = convertView.findViewById(R.id.txtPhoneNo);
        TextView catView = convertView.findViewById(R.id.txtCategory);

        nameView.setText(currContact.name);
        phoneView.setText(phone[0]);
        catView.setText(getCategoryName(cat));

        String photoFileName = currContact.photo;
        // Each branch sets an image explicitly, which also replaces any photo still showing in a
        // recycled row.
        if (!photoFileName.equals("")) {

            // Photos are looked up by name in a MyContact folder at the root of external storage.
            File photoDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath().concat("/").concat("MyContact"));
            File file = new File(photoDir.getPath() + File.separator + photoFileName);
            if (file.exists()) {

                Uri photoUri = Uri.parse(photoDir.getPath() + File.separator + photoFileName);
                photoView.setImageDrawable(Drawable.createFromPath(photoUri.toString()));
            } else {
                photoView.setImageResource(R.drawable.ic_user_photo);
            }
        } else {

            photoView.setImageResource(R.drawable.ic_user_photo);
        }
        // Both listeners below read the contact id back from this tag instead of capturing the
        // position.
        convertView.setTag(currContact.id);
        convertView.setOnClickListener(new View.OnClickListener() {
            // Opens the details of the clicked contact
            @Override    public void onClick(View view) {
                ((MainActivity) context).openContactDetail((long) view.getTag());
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((MainActivity) context).confirmDeleteContact((long) v.getTag());
                return true;
            }
        });

        return convertView;
    }
}
