/*
 * Deprecated activity that declares no members and adds nothing to AppCompatActivity.
 */
package com.dalmezo.edu.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

@Deprecated
public class YoukuPlayActivity extends AppCompatActivity {
}
