/*
 * Empty base activity that adds nothing to AppCompatActivity.
 */
package pl.zalravik.micmobile.activities;

import androidx.appcompat.app.AppCompatActivity;

public abstract class AbstractActivity extends AppCompatActivity {
}
