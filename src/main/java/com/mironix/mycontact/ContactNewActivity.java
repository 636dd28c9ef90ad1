/*
 * Lets the user create a new contact or edit a stored one, with several phone numbers and an
 * optional photo. onCreate reads the "id" extra: -1 starts a blank Contact, and any other value
 * loads that contact and fills the views from it. A photo comes either from the camera or from the
 * gallery. The camera path asks for CAMERA, then write-storage permission, and captures into a
 * file made by createImageFile. The gallery path picks an image and then has an external crop
 * activity write it to such a file. Both paths end in onActivityResult setting photoFileName.
 * Saving checks the name and phones, copies the views into the contact through fillContact,
 * inserts or updates it, and finishes with RESULT_OK.
 */
package com.mironix.mycontact;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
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
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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

/**
 * Handles clicks itself only for the add-phone button; the photo, save and dialog clicks have
 * their own listeners.
 */
public class ContactNewActivity extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Built in the constructor; it loads the edited contact and also saves it.
     */
    private ContactDatabase database;
    private Toolbar toolbar;
    private ImageView photoView;

    private EditText nameField;
    private EditText phoneField;
    private RadioButton familyRadio;
    private RadioButton friendRadio;
    private Button saveButton;
    private boolean dirty = false;
    Button addPhoneButton;
    private LinearLayout phoneContainer;
    /**
     * Extra phone fields in the order they were added; validation and fillPhoneNumbers read them
     * in this order, after the main phoneField.
     */
    List<EditText> phoneFields = new ArrayList<>();
    /**
     * Static, so it outlives this activity instance; createImageFile sets it, and the crop result
     * branches and showSavedPhoto read it.
     */
    static File photoFile;
    /**
     * Holds only the file name, without a directory, and is what fillContact stores in
     * contact.photo. It is set to the contact's photo at the end of onCreate because the static
     * value would otherwise carry over from an earlier screen.
     */
    private static String photoFileName = "";
    Contact contact;

    /**
     * Request codes that onActivityResult switches on; cropPickedImage starts the crop under
     * CROP_CAMERA_PIC_REQUEST_CODE.
     */
    private final int CAMERA_CAPTURE = 15;
    private final int PICK_IMAGE = 200;
    private final int CROP_PIC_REQUEST_CODE = 300;
    private final int CROP_CAMERA_PIC_REQUEST_CODE = 400;

    /**
     * Permission request codes; onRequestPermissionsResult picks the next step by code, not by the
     * permission named, so READ_STORAGE_PERMISSION_CODE opens the gallery even though it is sent
     * with the write permission.
     */
    private final int CAMERA_PERMISSION_CODE = 5;
    private final int WRITE_STORAGE_PERMISSION_CODE = 10;
    private final int READ_STORAGE_PERMISSION_CODE = 20;

    /**
     * pickedImageUri holds the gallery choice until cropPickedImage sends it to the crop activity;
     * onSaveInstanceState keeps it across recreation.
     */
    Uri pickedImageUri;
    Uri cameraUri;

    public ContactNewActivity() {
        database = new ContactDatabase(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme comes before setContentView so the inflated views take MyMaterialTheme.
        setTheme(R.style.MyMaterialTheme);
        setContentView(R.layout.activity_new_contact);

        toolbar = findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);

        // Configure the support action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The chooser dialog is created once here and shown again on every tap on the photo.
        AlertDialog dialog = buildImageChooser().create();
        dialog.requestWindowFeature(Window.FEATURE_ACTION_BAR);

        photoView = findViewById(R.id.imgPerson);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

        nameField = findViewById(R.id.txtName);
        phoneField = findViewById(R.id.txtPhNo);

        addPhoneButton = findViewById(R.id.btnAddNew);
        addPhoneButton.setOnClickListener(this);


        familyRadio = findViewById(R.id.rBtnFamily);
        friendRadio = findViewById(R.id.rBtnFriend);

        saveButton = findViewById(R.id.btnSave);
        phoneContainer = findViewById(R.id.add_new_phone);
        // The caller must supply a long "id" extra; MainActivity.onAddContact sends -1 for a new
        // contact. With no extras at all, getExtras() returns null and this line throws.
        long contactId = getIntent().getExtras().getLong("id");
        if (contactId == -1) {
            contact = new Contact();
        } else {
            contact = database.getContact(contactId);
            nameField.setText(contact.name);
            // Phones are stored joined by commas: "111,222,333" puts "111" in phoneField and adds
            // two extra fields holding "222" and "333".
            String[] phones = contact.phone.split(",");
            phoneField.setText(phones[0]);
            for (int i = 1; i < phones.length; i++) {
                addPhoneField();
                // Index i - 1 is the field just added, because phoneFields starts empty here.
                phoneFields.get(i - 1).setText(phones[i]);
            }
            // Category 1 checks the family button; any other stored value checks the friend
            // button.
            if (contact.category == 1) familyRadio.setChecked(true);
            else friendRadio.setChecked(true);
            File photo = new File(ImageUtils.getPhotoDirectory(), contact.photo);
            // An empty photo name or a missing file leaves the layout's default image in place.
            if (!contact.photo.equals("") && photo.exists())
                photoView.setImageDrawable(Drawable.createFromPath(photo.getPath()));
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            // Name and phone are taken as mandatory fields
            @Override
            public void onClick(View view) {
                if (nameField.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter your name", Toast.LENGTH_SHORT).show();
                    nameField.setFocusable(true);
                } else if (isInputValid()) {
                    fillContact();
                    // Only a contact whose id is negative is inserted; a loaded one is updated.
                    if (contact.id < 0)
                        database.addContact(contact);
                    else
                        database.updateContact(contact);
                    // RESULT_OK is what makes MainActivity rebuild its lists.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter your phone no", Toast.LENGTH_SHORT).show();
                    phoneField.setFocusable(true);
                }

            }
        });
        photoFileName = contact.photo;
    }

    /**
     * photoPath is the absolute path of the last file from createImageFile, imageInfo collects
     * ImageUtils' info string plus the pixel size, and imageBytes holds what loadImageFromPath
     * produced for showPhotoPreview.
     */
    String photoPath = "";
    String imageInfo = "";
    /**
     * Caps the side of a scaled camera image and sets the crop output width and height.
     */
    int maxImageSize = 512;
    byte[] imageBytes = null;

    private boolean hasPermission(String storagePermission) {
        return ContextCompat.checkSelfPermission(this, storagePermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Decodes the image at imagePath into imageBytes, shrinking large images, and records its
     * info; if decoding fails it shows a toast and leaves imageBytes as it was.
     */
    private void loadImageFromPath(String imagePath) {

        // Decode image size (Do not decode bitmap)
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated, so even a large file is cheap to measure.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bmOptions);

        // Get image information and store in variable
        Pair<String, String> result = ImageUtils.getImageInfo(imagePath);
        imageInfo = result.second;
        // For example, a 4000 by 3000 photo appends ",4000x3000".
        imageInfo = imageInfo + "," + bmOptions.outWidth + "x" + bmOptions.outHeight;


        // Check image size to avoid OutOfMemory Error (default allowed width and height is 1024)
        if (bmOptions.outWidth > 1024 || bmOptions.outHeight > 1024) {
            // OutOfMemoryError is caught so that a failed decode ends in a toast instead of a
            // crash.
            try {
                // Read bitmap again and resize better
                bmOptions.inJustDecodeBounds = false;
                // Sample size 2 halves each side while decoding, so 4000x3000 arrives as
                // 2000x1500; after the decode, outWidth and outHeight report this sampled size,
                // which the second log shows.
                bmOptions.inSampleSize = 2;
                Log.i("reduceImageFileSize", "Sample Size : " + bmOptions.inSampleSize + ", W : " + bmOptions.outWidth + ",H : " + bmOptions.outHeight);
                Bitmap bm = BitmapFactory.decodeFile(imagePath, bmOptions);
                Log.i("reduceImageFileSize", "After Resize Sample Size : " + bmOptions.inSampleSize + ", W : " + bmOptions.outWidth + ",H : " + bmOptions.outHeight);

                if (bm == null) {
                    Toast.makeText(this, "Image file not found.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Now scale it to maximum image size
                if (bm.getWidth() > maxImageSize || bm.getHeight() > maxImageSize) {
                    // Only this branch applies maxImageSize; images up to 1024 pixels on each side
                    // take the else branch and keep their full size.
                    Pair<Integer, Integer> pair = ImageUtils.getScaledSize(maxImageSize, bm.getWidth(), bm.getHeight());
                    bm = Bitmap.createScaledBitmap(bm, pair.first, pair.second, false);
                }
                imageBytes = ImageUtils.bitmapToBytes(bm, 90);
            } catch (OutOfMemoryError e) {
                Toast.makeText(this, "OutOfMemoryError : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                bmOptions.inJustDecodeBounds = false;
                Bitmap bm = BitmapFactory.decodeFile(imagePath, bmOptions);

                if (bm == null) {
                    Toast.makeText(this, "Image file not found.", Toast.LENGTH_SHORT).show();
                    return;
                }
                imageBytes = ImageUtils.bitmapToBytes(bm, 90);
            } catch (OutOfMemoryError e) {
                Toast.makeText(this, "OutOfMemoryError : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * The gallery path asks for WRITE_EXTERNAL_STORAGE; if it is already granted the picker opens
     * at once, otherwise onRequestPermissionsResult opens it after a grant.
     */
    private void requestStoragePermission() {
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    READ_STORAGE_PERMISSION_CODE
            );
        } else {
            openGalleryPicker();
        }
    }

    /**
     * The camera path needs CAMERA first; after that grant, onRequestPermissionsResult also asks
     * for write storage before openCamera.
     */
    private void requestCameraPermission() {
        if (!hasPermission(Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.CAMERA
                    },
                    CAMERA_PERMISSION_CODE
            );
        } else {
            openCamera();
        }
    }

    /*
     * ------ Get Full file path for images ------
     * */
    private File createImageFile() {
        // Create an image file name
        String photoDir = ImageUtils.getPhotoDirectory();
        // A name is IMG_ plus a timestamp to the second plus .jpg, so two calls within the same
        // second name the same file.
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        File image = new File(photoDir + File.separator + imageFileName);
        // Each call overwrites photoPath and photoFile, so they always describe the last file
        // created. photoFileName takes its name only once the camera or crop result arrives.
        photoPath = image.getAbsolutePath();
        photoFile = image;
        return image;
    }

    /*
     * ------ Open Camera to capture image ------
     * */
    private void openCamera() {
        // create Intent to take a picture and return control to the calling application
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = createImageFile();

        // start the image capture Intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext()
                    .getPackageName() + ".provider", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        } else {
            cameraUri = Uri.fromFile(createImageFile());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        }
        // The camera writes the full image to the given Uri; onActivityResult then reads it from
        // photoPath, not from the returned Intent.
        startActivityForResult(intent, CAMERA_CAPTURE);
    }

    private void showPhotoPreview() {
        // Shows whatever loadImageFromPath last left in imageBytes.
        Bitmap bmp = ImageUtils.bytesToBitmap(imageBytes);
        photoView.setImageBitmap(bmp);
    }

    private void showSavedPhoto() {
        // A null photoFile makes the decode throw; it is caught here and only logged.
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 8 shrinks each side eightfold, so a 512x512 crop displays as 64x64.
            options.inSampleSize = 8;
            Bitmap myBitmap = BitmapFactory.decodeFile(photoFile.getPath(),
                    options);
            photoView.setImageBitmap(myBitmap);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void openGalleryPicker() {
        // The picked image comes back as a content Uri in the result's data.
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(gallery, PICK_IMAGE);
    }

    /*
     * ------ Crop image and save for future use ------
     * */
    private void cropPickedImage() {
        // call the standard crop action intent
        // indicate image type and Uri of image
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setType("image/*");
        // Checks whether any installed activity handles the crop action; with none, the user gets
        // a toast and the photo does not change.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(cropIntent, 0);
        int size = list.size();
        if (size == 0) {
            Toast.makeText(this, "Cann't find image croping app", Toast.LENGTH_SHORT).show();
            return;
        } else {
            cropIntent.setData(pickedImageUri);
            // Asks for a square 512x512 result written to a new file from createImageFile, which
            // also points photoFile at that file for the result branch.
            cropIntent.putExtra("outputX", maxImageSize);
            cropIntent.putExtra("outputY", maxImageSize);
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("output", Uri.fromFile(createImageFile()));

            if (size >= 1) {
                Intent i = new Intent(cropIntent);
                ResolveInfo res = list.get(0);
                // Starts the first matching crop activity explicitly, under the code that
                // onActivityResult answers by reading photoFile.
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                startActivityForResult(i, CROP_CAMERA_PIC_REQUEST_CODE);
            }
        }
    }

    /**
     * Returns true when the main phone or at least one extra field is non-empty: main "" with no
     * extras gives false, main "" with extras "" and "555" gives true, and any non-empty main
     * phone gives true at once.
     */
    public boolean isInputValid() {
        boolean isValid = true;

        // check to see if the fields are blank
        if (phoneField.getText().toString().equals("")) {
            if (phoneField.getText().toString().equals("") && phoneFields.size() > 0) {
                isValid = false;
                for (int i = 0; i < phoneFields.size(); i++) {
                    if (!phoneFields.get(i).getText().toString().equals("")) {
                        isValid = true;
                        break;
                    }
                }
            } else {
                isValid = false;
            }

        }
        return isValid;
    }

    public void addPhoneField() {
        // The themed wrapper gives the new field the EditTextStyle look, and its background is
        // tinted with colorPrimary.
        Context wrapper = new ContextThemeWrapper(this, R.style.EditTextStyle);
        EditText phoneNo = new EditText(wrapper);
        Drawable wrapDrawable = phoneNo.getBackground();
        wrapDrawable.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            phoneNo.setBackground(wrapDrawable);
        else
            phoneNo.setBackgroundDrawable(wrapDrawable);
        phoneNo.setHint("Phone");
        phoneNo.setInputType(InputType.TYPE_CLASS_PHONE);
        // Adding the field to phoneFields as well as to the container is what makes it count for
        // validation and saving.
        phoneFields.add(phoneNo);
        phoneContainer.addView(phoneNo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Chooses by request code; the two crop codes are handled the same way.
        if (requestCode == CAMERA_CAPTURE) {
            if (resultCode == RESULT_OK) {
                // successfully captured the image
                // display it in image view
                Toast.makeText(this, "CAMERA ok...", Toast.LENGTH_LONG).show();
                // Only the file name is kept, because the photo directory is added back whenever
                // the contact's photo is shown.
                photoFileName = new File(photoPath).getName();
                loadImageFromPath(photoPath);
                showPhotoPreview();
            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled Image capture
                Toast.makeText(getApplicationContext(),
                        "User cancelled image capture", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // failed to capture image
                Toast.makeText(getApplicationContext(),
                        "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
                        .show();
            }

        } else if (requestCode == PICK_IMAGE) {
            if (resultCode == RESULT_OK) {
                // The crop runs on this Uri, and its output file becomes the new photo.
                pickedImageUri = data.getData();
                cropPickedImage();
            } else if (resultCode == RESULT_CANCELED) {
                // user cancelled video recording
                Toast.makeText(getApplicationContext(),
                        "User cancelled video recording", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // failed to record video
                Toast.makeText(getApplicationContext(),
                        "Sorry! Failed to record video", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (requestCode == CROP_PIC_REQUEST_CODE) {
            // Both crop branches need a result Intent and the output file on disk before they take
            // the file name.
            if (data != null) {
                if (photoFile.exists()) {
                    photoFileName = photoFile.getName();
                    showSavedPhoto();
                }
            }
        } else if (requestCode == CROP_CAMERA_PIC_REQUEST_CODE) {
            if (data != null) {
                if (photoFile.exists()) {
                    photoFileName = photoFile.getName();
                    showSavedPhoto();
                }
            }
        }
    }

    // Custom method to handle click events
    @Override
    public void onClick(View v) {
        // Check which button was clicked and respond accordingly
        if (v.getId() == addPhoneButton.getId()) {
            addPhoneField();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Permission results chain: a camera grant leads to a write-storage request, whose grant
        // opens the camera; a denial or an empty result at either step stops without a message.
        if (requestCode == CAMERA_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Requesting permission for writing the file
                if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            },
                            WRITE_STORAGE_PERMISSION_CODE
                    );
                } else {
                    openCamera();
                }
            }
        }

        // Once write permission granted then open camera for taking photos
        if (requestCode == WRITE_STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        }

        // This code carries the gallery's write-storage request, so its grant opens the picker.
        if (requestCode == READ_STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGalleryPicker();
            }
        }

    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Get the Uri of the selected file
        pickedImageUri = savedInstanceState.getParcelable("file_uri");
        photoPath = savedInstanceState.getString("photo_path");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", pickedImageUri);
        outState.putString("photo_path", photoPath);
    }

    public void fillContact() {
        contact.name = nameField.getText().toString();
        // Maps back as in onCreate: a checked family button gives 1, otherwise 2.
        contact.category = familyRadio.isChecked() ? 1 : 2;
        // Keeps the contact's photo when no camera or crop result arrived on this screen.
        contact.photo = photoFileName;
        fillPhoneNumbers();
    }

    /**
     * Joins the main phone and the non-empty extras with ",". For example, "111" with extras "222"
     * and "333" gives "111,222,333", and an empty main phone gives "222,333".
     */
    public void fillPhoneNumbers() {
        contact.phone = phoneField.getText().toString();
        List<String> phoneNumbers = new ArrayList<>();
        for (int i = 0; i < phoneFields.size(); i++) {
            String phoneNo = phoneFields.get(i).getText().toString();
            if (!phoneNo.equals("")) phoneNumbers.add(phoneNo);
        }
        // With no non-empty extra, contact.phone stays exactly the main field, which may be empty.
        if (phoneNumbers.size() > 0)
            contact.phone = !contact.phone.equals("") ? contact.phone + "," + TextUtils.join(",", phoneNumbers) : TextUtils.join(",", phoneNumbers);
    }

    /**
     * Item 0 starts the camera path and any other item the gallery path, each through its
     * permission check first.
     */
    public AlertDialog.Builder buildImageChooser() {
        String[] items = {"Take from Camera", "Take from gallery"};
        ListAdapter adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Image");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0)
                    requestCameraPermission();
                else
                    requestStoragePermission();
            }
        });
        return builder;
    }

}
