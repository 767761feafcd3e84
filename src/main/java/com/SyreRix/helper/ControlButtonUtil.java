/*
 * Gives an activity's Pass and Fail buttons listeners that set the result and finish. It must run
 * after setContentView, because it looks both buttons up in the activity's views.
 */
package com.SyreRix.helper;

import android.app.Activity;
import android.view.View;

import com.SyreRix.R;

/**
 * Wires the Pass and Fail buttons that every test screen holds: each one ends the screen with its
 * result.
 */
public class ControlButtonUtil {

    public static void initControlButtonView(final Activity activity) {
        activity.findViewById(R.id.btn_Pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
        activity.findViewById(R.id.btn_Fail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DeviceTest shows any code other than RESULT_OK, this one included, as Fail.
                activity.setResult(Activity.RESULT_FIRST_USER);
                activity.finish();
            }
        });
    }
}
