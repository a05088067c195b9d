// Stand-in for Twitter Kit's sign-in screen (no Twitter service here): TwitterAuthClient starts it
// for a result; the user types who signs in and presses OK, or Cancel. Its result intent is what
// TwitterAuthClient.onActivityResult turns into the session.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OAuthActivity extends Activity {
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_SCREEN_NAME = "screen_name";
    public static final String EXTRA_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Twitter sign-in");
        layout.addView(title);
        final EditText id = new EditText(this);
        id.setHint("Twitter user id");
        id.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(id);
        final EditText name = new EditText(this);
        name.setHint("Screen name");
        layout.addView(name);
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                try {
                    result.putExtra(EXTRA_USER_ID, Long.parseLong(id.getText().toString()));
                } catch (NumberFormatException e) {
                    result.putExtra(EXTRA_ERROR, "no user id");
                }
                result.putExtra(EXTRA_SCREEN_NAME, name.getText().toString());
                setResult(RESULT_OK, result);
                finish();
            }
        });
        layout.addView(ok);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
    }
}
