package com.obvavan.admin.misheeldicandroid.old;

import androidx.appcompat.app.AppCompatActivity;

/** PLACEHOLDER until helper search's word screen lands. */
public class DictionaryActivity extends AppCompatActivity {
}
