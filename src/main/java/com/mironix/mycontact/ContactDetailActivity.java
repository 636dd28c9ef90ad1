/*
 * Shows one contact read from ContactDatabase by the "id" intent extra: its photo from external
 * storage, its name, its category and a RecyclerView of phone numbers. ContactAdapter is given the
 * same phoneList object the activity fills, and it calls back into callPhone when a number is
 * chosen. callPhone dials at once if CALL_PHONE is granted; otherwise it keeps the number and asks
 * for permission, and onRequestPermissionsResult dials it once granted. The edit menu opens
 * ContactEditActivity, and an OK result reloads the contact into the shared list and passes OK
 * back to the caller.
 */
package com.mironix.mycontact;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mironix.mycontact.adapter.ContactAdapter;
import com.mironix.mycontact.data.Contact;
import com.mironix.mycontact.data.ContactDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContactDetailActivity extends AppCompatActivity implements ContactAdapter.PhoneCallListener{


    private ImageView photoView;
    private TextView nameView;
    private TextView categoryView;
    private RecyclerView recyclerView;
    private ContactAdapter adapter;
    private String[] phones;
    private Contact contact;
    /**
     * Built at field initialization with this activity as its context.
     */
    private ContactDatabase repository = new ContactDatabase(ContactDetailActivity.this);
    /**
     * Filled by loadContact and sent to the editor by the edit menu item.
     */
    long contactId = 0;
    private List<String> phoneList = new ArrayList<>();
    private Toolbar toolbar;
    /**
     * The same code is matched in onRequestPermissionsResult to recognize the call request.
     */
    private int permissionRequestCode = 5;



    /**
     * Holds the number chosen while the permission dialog is open; an empty string means no call
     * is pending.
     */
    String phoneNumber = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_contact);

        toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);

        // getSupportActionBar only returns the toolbar after setSupportActionBar above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        photoView = findViewById(R.id.imgPersonDetail);

        nameView = findViewById(R.id.txtNameDetail);

        categoryView = findViewById(R.id.txtCtg);

        // Runs after the toolbar becomes the action bar, because loadContact sets its title. It
        // also fills phoneList before the adapter is built on it.
        loadContact();

        recyclerView = findViewById(R.id.detail_recycler);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets the list object itself, so later edits to phoneList appear after
        // notifyDataSetChanged.
        adapter = new ContactAdapter(getApplicationContext(), phoneList, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.edit_contact_detail){
            openEditContact(contactId);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean hasCallPermission(String permission) {
        int res = ContextCompat.checkSelfPermission(this, permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }


    public void openEditContact(long id){
        Intent intent = new Intent(this, ContactEditActivity.class);
        intent.putExtra("id", id);
        // Request code 0 is not checked; onActivityResult reacts to any OK result.
        startActivityForResult(intent, 0);
    }


    @Override
    public void callPhone(String phone) {
        // Stored before the permission check so the permission callback can still dial it.
        phoneNumber = phone;
        if(!hasCallPermission(Manifest.permission.CALL_PHONE))
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},permissionRequestCode);
        }
        else{
            dial(phone);
        }
    }

    public void dial(String phone){
        // ACTION_CALL places the call without the dialer's confirmation, which is why CALL_PHONE
        // must be granted first.
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        startActivity(call);
    }

    public void loadContact(){
        // Expects a long "id" extra. phone is a comma-separated string, and each piece becomes
        // one row.
        contactId = getIntent().getExtras().getLong("id");
        contact = repository.getContact(contactId);
        // For example "123,456" gives two rows, while "123, 456" keeps the leading space in "
        // 456"; trailing empty pieces are dropped by split.
        phones = contact.phone.split(",");
        for (String s : phones) {
            phoneList.add(s);
        }

        // An empty photo name, or a file that does not exist, leaves the layout's default image in
        // place.
        if(!contact.photo.equals("")){
            // The photo is looked up as <external storage root>/MyContact/<photo>.
            File mediaPath = new File(Environment
                    .getExternalStorageDirectory().getAbsolutePath()
                    .concat("/").concat("MyContact"));

            File imageFile = new File(mediaPath.getPath() + File.separator + contact.photo);
            if(imageFile.exists()){
                Uri imgUri = Uri.parse(mediaPath.getPath() + File.separator + contact.photo);
                Drawable drawable = Drawable.createFromPath(imgUri.toString());
                photoView.setImageDrawable(drawable);
            }
        }

        nameView.setText(contact.name);
        // Category 1 shows Family; every other value, including 0, shows Friend.
        if(contact.category == 1){
            categoryView.setText("Family");
        }else {
            categoryView.setText("Friend");
        }
        getSupportActionBar().setTitle(contact.name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            // Passed on so MainActivity rebuilds its tabs when this screen closes.
            setResult(RESULT_OK);
            // loadContact appends to phoneList, which the adapter shares, so clearing first keeps
            // phone numbers from being listed twice after an edit.
            phoneList.clear();
            loadContact();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {

        if (requestCode == permissionRequestCode) {
            // An empty grantResults array, as when the request is cancelled, or a denial leaves
            // the stored number undialed.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && !phoneNumber.equals("")) {
                dial(phoneNumber);
            }
        }
    }
}
