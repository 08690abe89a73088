/*
 * Declares an activity that adds nothing to AppCompatActivity.
 */
package com.telvavo.anywherecode.modules.feed.activity;

import androidx.appcompat.app.AppCompatActivity;

public class MarkdownActivity extends AppCompatActivity {

}
