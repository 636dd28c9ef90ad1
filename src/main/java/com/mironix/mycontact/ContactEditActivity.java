/*
 * Edits one contact, or creates one when the launching intent's "id" extra is -1, and saves it
 * through ContactDatabase. Tapping the photo opens a camera-or-gallery dialog; each path first
 * checks permissions, with onRequestPermissionsResult resuming the flow, then launches an external
 * activity whose result comes back to onActivityResult. A camera result is decoded by loadPhoto
 * into photoBytes and shown, while a gallery result goes to cropImage and the cropped file is
 * shown from photoFile. Phone numbers live in one comma-joined string: setPhoneNumbers splits it
 * into the main field plus extra fields, and collectPhoneNumbers joins them back on save.
 */
package com.mironix.mycontact;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.mironix.mycontact.data.Contact;
import com.mironix.mycontact.data.ContactDatabase;
import com.mironix.mycontact.util.ImageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ContactEditActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate from the "id" intent extra; -1 marks a new contact, any other value is
     * looked up in the database.
     */
    private  long contactId = 0;
    Contact contact;
    /**
     * Constructed with this activity during instance construction, before onCreate has run.
     */
    private ContactDatabase database = new ContactDatabase(this);

    private Toolbar toolbar;
    private ImageView photoView;
    private EditText nameEdit;
    private EditText phoneEdit;
    private RadioButton familyRadio;
    private RadioButton friendRadio;
    private Button saveButton;
    private LinearLayout phoneContainer;
    private Button addPhoneButton ;
    /**
     * Extra phone fields made by createPhoneField, in creation order; the main phoneEdit is not in
     * this list, and nothing in this class removes entries. hasPhoneNumber and collectPhoneNumbers
     * read all of them.
     */
    private List<EditText> phoneFields = new ArrayList<EditText>();

    /**
     * Static, so the value outlives this activity instance. It is written when a camera or crop
     * result arrives and, when an existing contact is opened, by onCreate; updateContactFromForm
     * copies it into the contact.
     */
    private static String photoFileName = "" ;
    /**
     * Static and set by createImageFile, so it names the last file created; the crop result check
     * and showPhotoFromFile read it.
     */
    static File photoFile ;

    /**
     * Codes passed to startActivityForResult or requestPermissions; onActivityResult and
     * onRequestPermissionsResult branch on them.
     */
    private static final int REQUEST_CAMERA_CAPTURE = 15,
            REQUEST_GALLERY=200,
            REQUEST_CROP = 300,
            REQUEST_ADUSTED_IMAGE = 400,
            REQUEST_CAMERA_PERMISSION = 5,
            REQUEST_WRITE_PERMISSION = 10,
            REQUEST_READ_PERMISSION = 20
            ;

    /**
     * Image URI returned by the gallery pick and used as the crop input; kept across recreation
     * under "file_uri".
     */
    Uri fileUri;
    /**
     * Target URI handed to the camera as EXTRA_OUTPUT.
     */
    Uri outputUri;
    /**
     * Absolute path of the last file from createImageFile; the camera result decodes it, so it is
     * saved under "photo_path" to survive the activity being recreated while the camera is in
     * front.
     */
    String photoPath = "";
    /**
     * Built by loadPhoto: the second element of ImageUtils.getImageInfo followed by ",WxH" of the
     * original image bounds.
     */
    String photoInfo = "";
    /**
     * Largest side in pixels allowed for the decoded camera bitmap, and the crop output width and
     * height.
     */
    int maxImageSize = 512 ;
    /**
     * Compressed image produced by loadPhoto and decoded again by showPhotoFromBytes; null until a
     * camera photo has been loaded.
     */
    byte[] photoBytes = null;

	/*
     * Whether the system has the given permission.
	 */
    private boolean hasPermission(String perm) {
        return (ContextCompat.checkSelfPermission(this, perm)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Decodes the file in two passes: bounds first, then pixels. If either side exceeds 1024 it
     * decodes at half size and, if a side is still over maxImageSize, scales to
     * ImageUtils.getScaledSize; e.g. 4000x3000 decodes near 2000x1500, then is scaled. Smaller
     * images decode at full size with no scaling. The bitmap is compressed at quality 90 into
     * photoBytes; on a null decode or OutOfMemoryError a toast is shown and photoBytes keeps its
     * old value.
     */
    private void loadPhoto(String filePath) {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
        // no pixels, so the size check costs no bitmap memory.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bmOptions);

        // Read before decoding, so the info describes the file as stored.
        final Pair<String, String> res_filesize = ImageUtils.getImageInfo(filePath);
        photoInfo = res_filesize.second;
        photoInfo += "," + bmOptions.outWidth + "x" + bmOptions.outHeight;

        // Determine how much to scale down the image
        if (bmOptions.outWidth > 1024 || bmOptions.outHeight > 1024) {
            try {
                // resize image
                bmOptions.inJustDecodeBounds = false;
                // Halves each dimension, so the decode needs about a quarter of the full pixel
                // memory.
                bmOptions.inSampleSize = 2;

                Log.i("reduceImageFileSize", "Sample Size : " + bmOptions.inSampleSize
                        + ", W : " + bmOptions.outWidth + ",H : " + bmOptions.outHeight);
                Bitmap bitmap = BitmapFactory.decodeFile(filePath, bmOptions);

                // After a real decode, outWidth and outHeight hold the sampled size, so this logs
                // the reduced dimensions.
                Log.i("reduceImageFileSize", "After Resize "
                        + "Sample Size : " + bmOptions.inSampleSize
                        + ", W : " + bmOptions.outWidth + ",H : " + bmOptions.outHeight);

                // decodeFile returns null when the file is missing or cannot be decoded.
                if (bitmap == null) {
                    Toast.makeText(this, "Image file not found.", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (bitmap.getWidth() > maxImageSize
                        || bitmap.getHeight() > maxImageSize) {
                    Pair<Integer, Integer> wh_pair =
                            ImageUtils.getScaledSize(
                                    maxImageSize,
                                    bitmap.getWidth(),
                                    bitmap.getHeight()
                            );

                    bitmap = Bitmap.createScaledBitmap(
                            bitmap,
                            wh_pair.first,
                            wh_pair.second,
                            false);
                }

                photoBytes = ImageUtils.bitmapToBytes(bitmap, 90);

            } catch (OutOfMemoryError oof) {
                Toast.makeText(this, "OutOfMemoryError : " + oof.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            try
            {
                // Images whose sides are both 1024 or less skip the maxImageSize scaling, so
                // 1000x800 stays 1000x800.
                bmOptions.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(filePath, bmOptions);

                if(bitmap == null)
                {
                    Toast.makeText(this, "Image file not found.", Toast.LENGTH_SHORT).show();
                    return;
                }

                photoBytes = ImageUtils.bitmapToBytes(bitmap, 90);

            } catch (OutOfMemoryError oof) {
                Toast.makeText(this, "OutOfMemoryError : " + oof.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Requesting permission
     */
    private void requestStoragePermission() {
        // Asks for write storage under REQUEST_READ_PERMISSION, which onRequestPermissionsResult
        // maps to pickImage; when already granted, the gallery opens at once.
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_READ_PERMISSION);
        }
        else{
            pickImage();
        }
    }

    private void requestCameraPermission() {
        // A camera grant makes onRequestPermissionsResult check write storage next before
        // startCamera runs.
        if (!hasPermission(Manifest.permission.CAMERA)){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        }
        else{
            startCamera();
        }
    }

    /**
     * Returns the file in which the captured
     * image is stored.
     */
    private File createImageFile() {
        // Names the file IMG_ plus a yyyyMMdd_HHmmss timestamp and ".jpg", so two calls within one
        // second give the same name. Besides returning it, it sets photoPath and the static
        // photoFile, so the last call decides which file later results read.
        String photoDir = ImageUtils.getPhotoDirectory();

        String times = new SimpleDateFormat(
                "yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        String imageFileName = times +".jpg";

        File image = new File(photoDir + File.separator + "IMG_" + imageFileName);

        photoPath = image.getAbsolutePath();
        photoFile = image;

        return image;
    }

    private void startCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = createImageFile();

        Uri photoURI = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = FileProvider.getUriForFile(getApplicationContext(),
                    getApplicationContext().getPackageName()+".provider",
                    photoFile);
        }
        else {
            photoURI = Uri.fromFile(createImageFile());
        }

        outputUri = photoURI;

        // With EXTRA_OUTPUT the camera writes the full image to that file instead of returning it
        // in the result intent, which is why onActivityResult reads photoPath.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

        startActivityForResult(takePictureIntent, REQUEST_CAMERA_CAPTURE);
    }

    private void showPhotoFromBytes(){

        Bitmap bitmap = ImageUtils.bytesToBitmap(photoBytes);
        photoView.setImageBitmap(bitmap);
    }

    private void showPhotoFromFile(){

        try{
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at an eighth of each side, e.g. 2048x2048 becomes 256x256, enough for the
            // preview.
            options.inSampleSize = 8;

            Bitmap photoBitmap = BitmapFactory.decodeFile(photoFile.getPath() , options);

            photoView.setImageBitmap(photoBitmap);
        }
        catch (NullPointerException npe)
        {
            npe.printStackTrace();
        }
    }

    // *****************************************************************************************
    // Gallery image service

    private void pickImage() {
        // The picked image comes back as data.getData() under REQUEST_GALLERY.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(galleryIntent, REQUEST_GALLERY);
    }

    private void cropImage() {
        // call the standard crop action intent (the user device may not
        // support it)
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        // indicate image type and Uri
        cropIntent.setType("image/*");

        // Verify that the intent is resolved

        PackageManager pm = getPackageManager();
        // The crop action is not a public SDK action, so matching activities are listed first;
        // with none, a toast is shown and no crop starts.
        List<ResolveInfo> list = pm.queryIntentActivities(cropIntent,
                0);
        int size = list.size();
        if (size == 0) {
            Toast.makeText(this, "Cann't find image croping app",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        else {
            cropIntent.setData(fileUri);

            // indicate output X and Y
            cropIntent.putExtra("outputX", maxImageSize);
            cropIntent.putExtra("outputY", maxImageSize);
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("scale", true);

            // create a file to save the image
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));

            Intent i = new Intent(cropIntent);
            // The first matching activity is targeted explicitly with setComponent, so no chooser
            // is shown; the result arrives under REQUEST_ADUSTED_IMAGE.
            ResolveInfo res = list.get(0);
            if (size >= 1) {
                i.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                startActivityForResult(i, REQUEST_ADUSTED_IMAGE);
            }
        }
    }

    /**
     * Splits on "," with the first part going to phoneEdit and each later part into a new field;
     * "111,222" gives phoneEdit "111" and one extra "222". An empty string gives an empty
     * phoneEdit and no extras, and String.split drops trailing empty parts, so "111,," adds none.
     */
    public void setPhoneNumbers(String phoneNumbers){
        String[] numbers = phoneNumbers.split(",");
        phoneEdit.setText(numbers[0]);

        if(numbers.length > 1){
            for (int i = 1; i < numbers.length; i++) {
                View child = createPhoneField(numbers[i]);
                phoneContainer.addView(child);
            }
        }
    }

    /**
     * Builds an extra phone field styled through R.style.EditTextStyle with its background tinted
     * colorPrimary. It registers the field in phoneFields so validation and saving see it, but the
     * caller must add it to the layout.
     */
    public View createPhoneField(String phoneNum){
        EditText phoneField = new EditText(
                new ContextThemeWrapper(this, R.style.EditTextStyle)
        );

        Drawable bg = phoneField.getBackground();
        bg.setColorFilter(this.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        // setBackground exists only from API 16; older versions need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            phoneField.setBackground(bg);
        } else {
            phoneField.setBackgroundDrawable(bg);
        }

        phoneField.setHint("Phone");
        phoneField.setInputType(InputType.TYPE_CLASS_PHONE);

        // An empty argument leaves the field blank so the "Phone" hint shows.
        if(!(phoneNum.equals(""))){
            phoneField.setText(phoneNum);
        }

        phoneFields.add(phoneField);

        return phoneField;
    }

    /**
     * True when the main field is non-empty; otherwise true only if some extra field is non-empty.
     * A field holding only spaces counts as a number.
     */
    public boolean hasPhoneNumber(){
        boolean hasPhone = true ;

        if (phoneEdit.getText().toString().equals(""))
        {
            hasPhone = false;

            if ( phoneEdit.getText().toString().equals("") &&
                    phoneFields != null && phoneFields.size() > 0 )
            {
                for(int i = 0 ; i < phoneFields.size(); i++)
                {
                    if ( !(phoneFields.get(i).getText().toString().equals("")) )
                    {
                        hasPhone = true ;
                        break;
                    }
                }
            }
        }

        return hasPhone ;
    }

    public void updateContactFromForm(){
        contact.name = nameEdit.getText().toString();
        // Category is 1 for family and 2 otherwise; onCreate reads back 1 as family and
        // anything else as friend.
        contact.category = familyRadio.isChecked() ? 1 : 2;
        contact.photo = photoFileName ;

        collectPhoneNumbers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera wrote into the file from createImageFile, so only its name goes to
        // photoFileName, and the image is shown from the decoded bytes.
        if(requestCode == REQUEST_CAMERA_CAPTURE){
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "CAMERA ok...", Toast.LENGTH_LONG).show();

                photoFileName = new File(photoPath).getName();
                loadPhoto(photoPath);

                showPhotoFromBytes();
            }
            else if (resultCode == RESULT_CANCELED) {
                // user cancelled the operation
                Toast.makeText(getApplicationContext(),
                        "User cancelled image capture", Toast.LENGTH_SHORT)
                        .show();
            }
            else {
                // failed to capture the given operation
                Toast.makeText(getApplicationContext(),
                        "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                        .show();
            }
        }

        else if(requestCode == REQUEST_GALLERY){
            if (resultCode == RESULT_OK) {
                // Gallery picks are cropped before use; cropImage reads fileUri.
                fileUri = data.getData();
                cropImage();
            }
            else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(),
                        "User cancelled video recording", Toast.LENGTH_SHORT)
                        .show();
            }
            else {
                Toast.makeText(getApplicationContext(),
                        "Sorry! Failed to record video", Toast.LENGTH_SHORT)
                        .show();
            }
        }
        else if( requestCode == REQUEST_CROP )
        {
            // Success is judged by a non-null result intent and the output file existing, not by
            // resultCode.
            if (data != null && photoFile.exists()) {
                photoFileName = photoFile.getName();
                showPhotoFromFile();
            }
        }
        else if( requestCode == REQUEST_ADUSTED_IMAGE )
        {
            if (data != null && photoFile.exists()) {
                photoFileName = photoFile.getName();
                showPhotoFromFile();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only addPhoneButton registers this activity as its listener; the save button and photo
        // view have their own.
        if(view.getId() == addPhoneButton.getId()){
            View child = createPhoneField("");
            phoneContainer.addView(child);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_contact);

        toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        // The Up arrow is handled in onOptionsItemSelected by finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Built once here and shown again on each photo tap.
        final AlertDialog dialog = createImageSourceDialog().create();
        dialog.requestWindowFeature(Window.FEATURE_ACTION_BAR);

        photoView = findViewById(R.id.imgPerson);

        photoView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dialog.show();
            }
        });

        nameEdit = findViewById(R.id.txtName);
        phoneEdit = findViewById(R.id.txtPhNo);

        familyRadio = findViewById(R.id.rBtnFamily);
        friendRadio = findViewById(R.id.rBtnFriend);
        saveButton = findViewById(R.id.btnSave);

        phoneContainer = findViewById(R.id.add_new_phone);
        addPhoneButton = findViewById(R.id.btnAddNew);

        addPhoneButton.setOnClickListener(this);

        contactId = getIntent().getExtras().getLong("id");

        if (contactId == -1){
            contact = new Contact();
            // photoFileName is static, so without this reset a new contact would inherit the photo
            // name from a previous edit.
            photoFileName = "";
        }
        else{
            contact = database.getContact(contactId);
            // Stored photos are looked up as <external storage>/MyContact/<photo>; the
            // image is shown only if that file exists, but the name is kept either way.
            if (!contact.photo.equals(""))
            {
                File contactExternalStorage = new File(
                        Environment.getExternalStorageDirectory().getAbsolutePath()
                                .concat("/")
                                .concat("MyContact") );

                File filePath = new File(contactExternalStorage.getPath() + File.separator + contact.photo);

                if (filePath.exists())
                {
                    // Parsing the path as a Uri and calling toString gives back the path string
                    // that createFromPath needs.
                    Uri fileUri = Uri.parse(contactExternalStorage.getPath() + File.separator + contact.photo);
                    photoView.setImageDrawable(Drawable.createFromPath(fileUri.toString()));

                }
            }

            photoFileName = contact.photo;

            nameEdit.setText(contact.name);
            setPhoneNumbers(contact.phone);

            if (contact.category == 1){
                familyRadio.setChecked(true);
            }else{
                friendRadio.setChecked(true);
            }

            // The toolbar title shows the loaded contact's name; a new contact keeps the default
            // title.
            getSupportActionBar().setTitle(contact.name);
        }



        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty name is rejected; whitespace passes, and phone numbers are checked
                // only after the name.
                if(nameEdit.getText().toString().equals(""))
                {
                    Toast.makeText(getApplicationContext(), "Please enter your name", Toast.LENGTH_SHORT).show();
                    nameEdit.setFocusable(true);
                }
                else if(!hasPhoneNumber() ){
                    Toast.makeText(getApplicationContext(), "Please enter your phone no", Toast.LENGTH_SHORT).show();
                    phoneEdit.setFocusable(true);
                }
                else{
                    updateContactFromForm();

                    // Contacts with a negative id are inserted, any other id updates the existing
                    // row.
                    if (contact.id < 0){
                        database.addContact(contact);
                    }
                    else{
                        database.updateContact(contact);
                    }

                    // RESULT_OK tells the launching activity that a contact was saved; Up or Back
                    // finish without setting it.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_contact_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        // An empty grantResults, which Android sends when the request is interrupted, counts as a
        // denial, and a denial ends the flow with no message. A camera grant chains to a write
        // storage request under REQUEST_WRITE_PERMISSION.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_PERMISSION);
                }
                else{
                    startCamera();
                }
            }
        }

        // Separate ifs rather than else-if, but the codes differ so at most one branch matches.
        if (requestCode == REQUEST_WRITE_PERMISSION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            }
        }

        if(requestCode == REQUEST_READ_PERMISSION){
            if(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                pickImage();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores what onSaveInstanceState stored so a result arriving after recreation still
        // finds the gallery URI and camera file path.
        fileUri = savedInstanceState.getParcelable("file_uri");
        photoPath = savedInstanceState.getString("photo_path");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", fileUri);
        outState.putString("photo_path", photoPath);
    }

    /**
     * Stores the main number first, then each non-empty extra field in order; empty extras are
     * dropped. Main "" with extras "" and "222" gives "222".
     */
    public void collectPhoneNumbers(){
        contact.phone = phoneEdit.getText().toString() ;

        List<String> phoneNumbersList = new ArrayList<String>();

        for (int i=0 ; i < phoneFields.size() ; i++)
        {
            String strPhoneNum = phoneFields.get(i).getText().toString();

            if ( !(strPhoneNum.equals("")) )
            {
                phoneNumbersList.add(strPhoneNum);
            }
        }

        if ( phoneNumbersList != null && phoneNumbersList.size() > 0 )
        {
            if(!(contact.phone.equals("")))
            {
                // Joined with "," alone, as setPhoneNumbers splits: main "111" plus extras "222"
                // and "333" becomes "111,222,333".
                contact.phone += ("," + TextUtils.join(",", phoneNumbersList));
            }
            else {
                contact.phone = TextUtils.join(",", phoneNumbersList);
            }
        }
    }

    public AlertDialog.Builder createImageSourceDialog() {

        // Item 0 starts the camera path and any other index the gallery path, so the order here
        // must match the listener below.
        String[] imageOrVideoSourceOptions = {"Take from Camera", "Take from gallery"};

        final ArrayAdapter<String> imageSourceListArrAdapter = new
                ArrayAdapter<String>(this, android.R.layout.select_dialog_item, imageOrVideoSourceOptions);

        AlertDialog.Builder imageSourceSelectDiag = new AlertDialog.Builder(this);
        imageSourceSelectDiag.setTitle("Select Image");

        imageSourceSelectDiag.setAdapter(imageSourceListArrAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int itemSelected) {

                // start the camera or the gallery based on the option selected
                if(itemSelected == 0)
                {
                    requestCameraPermission() ;
                    return ;
                }
                else
                {
                    requestStoragePermission() ;
                    return;
                }
            }
        });

        return imageSourceSelectDiag;
    }


}
