// Stand-in for Google Play's purchase screen, opened by StandInBillingService's buy intent. It
// hands the result straight back: the user cancelling, unless a test set the service to paid.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Bundle;

public class StandInBuyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.content.Intent data = StandInBillingService.buy(getIntent().getStringExtra("packageName"),
                getIntent().getStringExtra("sku"), getIntent().getStringExtra("developerPayload"));
        setResult(data.getIntExtra("RESPONSE_CODE", 1) == 0 ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
