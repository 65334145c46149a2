// Stand-in for the QR code scanner: the camera is a device, so the code is typed in, and the
// activity returns it as a scan does, with result HomeActivity.FORRESULT_FLAG and extra QRCODE.
package com.dalrafen.washer.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalrafen.washer.activity.main.HomeActivity;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText code = new EditText(this);
        code.setHint("QR code");
        Button scan = new Button(this);
        scan.setText("OK");
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(HomeActivity.FORRESULT_FLAG, new Intent().putExtra("QRCODE", code.getText().toString()));
                finish();
            }
        });
        layout.addView(code);
        layout.addView(scan);
        setContentView(layout);
    }
}
