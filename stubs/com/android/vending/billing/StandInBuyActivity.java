// Stand-in for Google Play's purchase screen, opened by StandInBillingService's buy intent. It
// hands the result straight back: the user cancelling.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Bundle;

public class StandInBuyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new android.content.Intent().putExtra("RESPONSE_CODE", 1));
        finish();
    }
}
