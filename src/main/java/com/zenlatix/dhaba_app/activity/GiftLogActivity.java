package com.zenlatix.dhaba_app.activity;

import androidx.appcompat.app.AppCompatActivity;

/** A screen of the larger app that the wallet opens; here it only shows its title. */
public class GiftLogActivity extends AppCompatActivity {
}
