// Stand-in for the maker's app framework base activity (HSAppCompatActivity). Session start/end
// notifications are posted by the app's Application class.
package com.ihs.app.framework.activity;

import android.support.v7.app.AppCompatActivity;

public class BaseAppCompatActivity extends AppCompatActivity {
}
