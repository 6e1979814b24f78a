/*
 * Launch screen that starts ActivityMain and then finishes itself; because finish sits in the
 * finally block, it runs whether or not starting ActivityMain throws.
 */
package com.dranevan.android.animatedchristmaswallpaper;

import android.content.Intent;
import android.os.Bundle;

public class ActivitySplash extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivity(new Intent(ActivitySplash.this, ActivityMain.class));
        } catch (Error | Exception e) {
            // Ignored.
        }
            finally {
                ActivitySplash.this.finish();
            }
    }
}
