/*
 * Activity that only runs BaseGestureActivity's creation and adds nothing of its own.
 */
package com.brinedor.girls;

import android.os.Bundle;

public class UserGuidePageActivity extends BaseGestureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
