/*
 * Inflates activity_about as the about screen; MainActivityTest expects its first content child to
 * be a text reading MyContact.
 */
package com.mironix.mycontact;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name; opened from the main menu.
 */
public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
