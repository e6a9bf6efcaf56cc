/*
 * Screen that sets the app password. OK requires both fields to be non-empty and equal; it then
 * commits the value under "password" through StartApplication.prefsEditor, opens MainActivity and
 * finishes. Quit just finishes, and a failed check shows a toast and keeps the screen open.
 */
package com.dorravik.cherry.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorravik.cherry.R;
import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.base.BaseActivity;

import me.jessyan.autosize.internal.CancelAdapt;

public class SettingPasswordActivity extends BaseActivity implements
        View.OnClickListener, CancelAdapt {

    public EditText confirmInput;
    public EditText passwordInput;
    /**
     * onActivityResult handles only code 1: result code 1 opens MainActivity, and any other code
     * ends the process.
     */
    public final int requestCode = 1;
    public Button okButton;
    public Button quitButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rs_fragment_setting_psw);
        this.passwordInput = findViewById(R.id.et_psw);
        this.confirmInput = findViewById(R.id.et_confirm_psw);
        this.passwordInput.requestFocus();
        this.okButton = findViewById(R.id.btn_ok);
        this.quitButton = findViewById(R.id.btn_quit);
        this.okButton.setOnClickListener(this);
        this.quitButton.setOnClickListener(this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            if (resultCode == 1) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                System.exit(0);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_ok) {
            if (TextUtils.isEmpty(this.passwordInput.getText()) || TextUtils.isEmpty(this.confirmInput.getText())) {
                Toast.makeText(this, R.string.set_password_empty, Toast.LENGTH_LONG).show();
                return;
            } else if (!this.passwordInput.getText().toString().equals(this.confirmInput.getText().toString())) {
                Toast.makeText(this, R.string.set_password_diff, Toast.LENGTH_LONG).show();
                return;
            } else {
                StartApplication.getInstance();
                // commit() writes synchronously, so the value is stored before MainActivity
                // starts.
                StartApplication.prefsEditor.putString("password", this.passwordInput.getText().toString()).commit();
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
        } else if (id != R.id.btn_quit) {
            return;
        }
        finish();
    }
}
