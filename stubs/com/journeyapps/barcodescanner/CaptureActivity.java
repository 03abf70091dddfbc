package com.journeyapps.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for zxing-android-embedded's CaptureActivity, which reads codes with the camera: it shows
 * the PROMPT_MESSAGE extra and a field (android.R.id.edit) for the code's text; OK
 * (android.R.id.button1) finishes with RESULT_OK and the text as SCAN_RESULT, back cancels.
 */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView prompt = new TextView(this);
        prompt.setId(android.R.id.message);
        prompt.setText(getIntent().getStringExtra("PROMPT_MESSAGE"));
        EditText code = new EditText(this);
        code.setId(android.R.id.edit);
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            if (code.length() == 0) return;
            setResult(RESULT_OK, new Intent("com.google.zxing.client.android.SCAN")
                    .putExtra("SCAN_RESULT", code.getText().toString()));
            finish();
        });
        root.addView(prompt);
        root.addView(code);
        root.addView(ok);
        setContentView(root);
    }
}
