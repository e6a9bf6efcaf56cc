/*
 * Activation screen: the entered code and device details in an ActiveParam are sent through
 * ResponseHandler to a /aaa/active URL. submitCode makes the first attempt on the current domain.
 * onActiveFailed picks the next IP or domain and resends the same ActiveParam. On success an
 * "active" preference is saved and the app moves to WelcomeActivity; other outcomes show messages
 * through ActivatorToastRunnable.
 */
package com.dorravik.cherry.ui;

import views.ActiveCallback;

import util.DeviceIdProvider;
import util.AppHelpers;
import util.AndroidVersionNames;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.cherry.handlers.MultiTextWatcher;

import app.cherry.handlers.ActionRunnable;
import app.cherry.handlers.ActivatorToastRunnable;
import app.cherry.handlers.MultiKeyListener;
import app.cherry.handlers.MultiClickListener;

import com.dorravik.cherry.R;
import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.base.BaseActivity;
import com.dorravik.cherry.bean.DomainInfo;
import com.dorravik.cherry.bean.DomainMananger;
import com.dorravik.cherry.mvp.bean.ActiveParam;
import com.dorravik.cherry.mvp.bean.ActiveResult;

import ui.dialogs.LiveLoadingDialog;

import app.api.ResponseHandler;

public class ActivatorActivity extends BaseActivity implements ActiveCallback{
	
	public static final int DEFAULT_FLAG;
	static {
		DEFAULT_FLAG = 0;
	}
	public ResponseHandler presenter2;
	public LiveLoadingDialog loadingDialog;
	public EditText codeInput;
	public TextView activateButton;
	public ActiveParam activeParam;
	
	public final Handler uiHandler = new Handler();
	public final ActivatorToastRunnable delayedTask = new ActivatorToastRunnable(this, 2);
	public DomainMananger domainManager;
	public String address = null;
	/**
	 * Counts failures since the last switch to a new domain; onActiveFailed uses it to choose
	 * between IP and domain, and submitCode resets it.
	 */
	public int attemptCount = 0;
	public String lastUrl = null;
	
	public final void dismissDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		View view = LayoutInflater.from(this).inflate(R.layout.activity_activator, null);
		setContentView(view);
		
		domainManager = new DomainMananger();
		domainManager.addUrl("portal.example:6666");
		
		activeParam = new ActiveParam();
		String pkgName = getApplicationContext().getPackageName();
		String versionName = "";
		// A missing package name leaves the version empty, while NameNotFoundException ends
		// onCreate with a RuntimeException.
		if (!TextUtils.isEmpty(pkgName)) {
			try {
				versionName = getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		
		activeParam.setApk(getApplicationContext().getPackageName());
		activeParam.setApk_ver(versionName);
		activeParam.setDevice_id(DeviceIdProvider.getDeviceId(this));
		activeParam.setMac_lan(AppHelpers.lanMac());
		activeParam.setMac_wifi(AppHelpers.wifiMac());
		activeParam.setOs(AndroidVersionNames.of(Build.VERSION.SDK_INT));
		activeParam.setTerm(Build.MANUFACTURER);
		// When Build.SERIAL is "unknown", AppHelpers.serialNumber supplies the value sent as sn
		// instead.
		String androidSerial = Build.SERIAL;
		if(androidSerial.equals("unknown"))
			androidSerial = AppHelpers.serialNumber();
		else
			androidSerial = Build.SERIAL;
		activeParam.setSn(androidSerial);
		
		// presenter2 is created only here, so submitCode and onActiveFailed need onCreate to have
		// run first.
		if (presenter2 == null) {
			presenter2 = new ResponseHandler((ActiveCallback) this);
		}
		
		// delayedTask runs on a plain new thread, not through uiHandler, so the
		// removeCallbacksAndMessages call in onDestroy does not cancel it.
		new Thread(delayedTask).start();
		
		codeInput = findViewById(R.id.activator_input);
		activateButton = findViewById(R.id.activator_button);
		TextView tipView = findViewById(R.id.activator_tip);
		codeInput.setOnKeyListener(new MultiKeyListener(0, this));
		codeInput.addTextChangedListener(new MultiTextWatcher(this, 1));

		activateButton.setOnClickListener(new MultiClickListener(3, this));
		
		uiHandler.postDelayed(new ActivatorToastRunnable(this, 3), 5000L);
	}

	@Override
	public final void onDestroy() {
		// Drops the runnable posted five seconds after onCreate, so it never runs after the
		// activity is destroyed.
		uiHandler.removeCallbacksAndMessages(null);
		dismissDialog();
		super.onDestroy();
	}

	/**
	 * Code 0 marks the device active with a synchronous commit before WelcomeActivity starts.
	 * Codes 10005, 10003 and 10001 each map to their own ActivatorToastRunnable, and 10005 uses
	 * the same one as an empty code in submitCode. Any other code goes to ActionRunnable with the
	 * result; a null result runs ActivatorToastRunnable 0.
	 */
	@Override
	public final void onActiveResult(ActiveResult result) {
		if (result != null && result.getCode() == 0) {
			
			StartApplication.getInstance();
			StartApplication.preferences.edit().putBoolean("active", true).commit();
			// runOnUiThread runs the task at once on the main thread and posts it from any other
			// thread, so this works whichever thread delivers the result.
			runOnUiThread(new ActivatorToastRunnable(this, 4));
			Intent jumpIntent = new Intent(ActivatorActivity.this, WelcomeActivity.class);
			startActivity(jumpIntent);
			finish();
		} else {
			if (result != null) {
				if (result.getCode() == 10005) {
					runOnUiThread(new ActivatorToastRunnable(this, 5));
				} else if (result.getCode() == 10003) {
					runOnUiThread(new ActivatorToastRunnable(this, 6));
				} else if (result.getCode() == 10001) {
					
					runOnUiThread(new ActivatorToastRunnable(this, 7));
				} else {
					runOnUiThread(new ActionRunnable(this, result, 0));
				}
			} else {
				runOnUiThread(new ActivatorToastRunnable(this, 0));
			}
		}
	}

	/**
	 * D-pad up from the button, or down from the code field, moves focus between the two and
	 * consumes the key; every other key gets the default handling.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		View currentFocus = getCurrentFocus();
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			View target;
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				if (currentFocus != null && currentFocus.getId() == R.id.activator_button) {
					target = codeInput;
					target.requestFocus();
					return true;
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				if (currentFocus != null && currentFocus.getId() == R.id.activator_input) {
					target = activateButton;
					target.requestFocus();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Trace after a submit: failures 1 and 2 take the next IP, failure 3 resets the count and
	 * takes the next domain, and failure 4 takes an IP again. A null from getNextIP returns with
	 * no message; a null from getNextDomain1 runs ActivatorToastRunnable 1, as submitCode does.
	 */
	@Override
	public final void onActiveFailed() {
		// two attempts on the next IP, then one on the next domain
		String url;
		if(++attemptCount < 3) {
		
		DomainInfo domainInfo = domainManager.getNextIP();
		if (null == domainInfo)
			return;
		url = "http://" + domainInfo.domain + ":" + domainInfo.port;
		url += "/aaa/active";
		}else {
			attemptCount = 0;
			DomainInfo domainInfo = domainManager.getNextDomain1();
			if (null == domainInfo) {
				runOnUiThread(new ActivatorToastRunnable(ActivatorActivity.this, 1));
				return;
			};
			url = "http://" + domainInfo.domain + ":" + domainInfo.port;
			url += "/aaa/active";
		}
		presenter2.reportActive(activeParam, url);
	}

	/**
	 * Activate button: sends the entered code to the current domain. An empty code only shows the
	 * invalid_code toast; the answer arrives in onActiveResult, a failure in onActiveFailed.
	 */
	public final void submitCode() {
		String code = codeInput.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			new ActivatorToastRunnable(this, 5).run();
			return;
		}
		activeParam.setCode(code);
		if (loadingDialog == null) {
			loadingDialog = new LiveLoadingDialog(this);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		// Resets the failure count, so each submission gets two IP attempts before a domain
		// change.
		attemptCount = 0;
		DomainInfo domainInfo = domainManager.getCurrentDomain();
		if (domainInfo == null) {
			new ActivatorToastRunnable(this, 1).run();
			return;
		}
		presenter2.reportActive(activeParam, "http://" + domainInfo.domain + ":" + domainInfo.port + "/aaa/active");
	}

	/**
	 * Watches the code field: once the code is 12 characters long, focus moves to the activate
	 * button.
	 */
	public final void onCodeChanged(Editable s) {
		// Only a length of exactly 12 moves focus; shorter or longer input leaves focus in the
		// field.
		if (s.length() == 12) {
			activateButton.requestFocus();
		}
	}
}
