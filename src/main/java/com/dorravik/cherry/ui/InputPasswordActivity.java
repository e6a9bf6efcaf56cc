/*
 * Unlock screen that compares the typed text with the "password" value kept in
 * StartApplication.preferences. A match opens MainActivity and closes this screen. A mismatch
 * shows an error toast, clears the field and refocuses it.
 */
package com.dorravik.cherry.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorravik.cherry.R;
import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.base.BaseActivity;

import me.jessyan.autosize.internal.CancelAdapt;

public class InputPasswordActivity extends BaseActivity implements
        View.OnClickListener, CancelAdapt {

    /**
     * onActivityResult handles only results for code 1: result code 1 opens MainActivity, and any
     * other code ends the process with System.exit(0).
     */
    public final int requestCode = 1;

    public EditText passwordInput;
    public String savedPassword;
    public Button okButton;
    public Button quitButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rs_fragment_input_psw);
        this.passwordInput = findViewById(R.id.et_set_psw);
        this.okButton = findViewById(R.id.btn_ok);
        this.quitButton = findViewById(R.id.btn_quit);
        this.okButton.setOnClickListener(this);
        this.quitButton.setOnClickListener(this);
        StartApplication.getInstance();
        // The stored value is read once here, so a change to it while this screen is open is not
        // seen.
        savedPassword = StartApplication.preferences.getString("password", "");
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
        Intent intent;
        int id = view.getId();
        if (id == R.id.btn_ok) {
            if (this.savedPassword.equals(this.passwordInput.getText().toString())) {
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                return;
            }
            Toast.makeText(this, getResources().getString(R.string.password_err), Toast.LENGTH_LONG).show();
            this.passwordInput.setText("");
            this.passwordInput.requestFocus();
        } else if (id == R.id.btn_quit) {
            finish();
        } else if (id == R.id.et_set_psw) {
            if (this.savedPassword.equals(this.passwordInput.getText().toString())) {
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                return;
            }
            Toast.makeText(this, getResources().getString(R.string.password_err), Toast.LENGTH_LONG).show();
            this.passwordInput.setText("");
            this.passwordInput.requestFocus();
        }
    }
}
