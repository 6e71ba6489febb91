/*
 * Declares an activity that adds nothing to AppCompatActivity's default behavior.
 */
package com.weldevik.speedid.newsStiker;

import androidx.appcompat.app.AppCompatActivity;

public class NewsSticker extends AppCompatActivity {
}
