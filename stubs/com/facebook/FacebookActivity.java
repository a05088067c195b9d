// Stand-in for the Facebook SDK's sign-in / share screen (no Facebook service here): LoginManager and
// ShareDialog start it for a result; the user types who signs in (or confirms the share) and presses
// OK, or Cancel. Its result intent is what CallbackManager.onActivityResult turns into the callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FacebookActivity extends Activity {
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ERROR = "error";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_SHARE = "share";

    public static void start(Activity from, int requestCode, String action, String content) {
        Log.d("FacebookActivity", "start " + action + " " + content + " for request " + requestCode);
        Intent intent = new Intent(from, FacebookActivity.class);
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra(EXTRA_CONTENT, content);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Hands a failed result to callback: an error extra (or no result data) is an error, otherwise
     * RESULT_CANCELED is a cancel. Returns false when the result is a success for the caller to read.
     */
    public static boolean deliverFailure(int resultCode, Intent data, FacebookCallback<?> callback) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (error == null && resultCode == RESULT_CANCELED) {
            callback.onCancel();
        } else if (error != null || data == null) {
            callback.onError(new FacebookException(error != null ? error : "no result data"));
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean login = ACTION_LOGIN.equals(getIntent().getStringExtra(EXTRA_ACTION));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Facebook " + getIntent().getStringExtra(EXTRA_ACTION) + ": "
                + getIntent().getStringExtra(EXTRA_CONTENT));
        layout.addView(title);
        final EditText id = new EditText(this);
        id.setHint("Facebook user id");
        final EditText name = new EditText(this);
        name.setHint("Name");
        if (login) {
            layout.addView(id);
            layout.addView(name);
        }
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                if (login) {
                    result.putExtra(EXTRA_USER_ID, id.getText().toString());
                    result.putExtra(EXTRA_NAME, name.getText().toString());
                }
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
