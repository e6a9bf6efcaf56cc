/*
 * Edit field that, on each key-down event seen before the input method gets it, sends message 41
 * to the application-wide handler when that handler is set. Key-up events send nothing, and the
 * key is always passed on to the default handling, so the result is unchanged.
 */
package com.dorravik.cherry.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dorravik.cherry.app.StartApplication;

public class MyEditText extends EditText {
    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Handler handler = StartApplication.getInstance().handler;
            if (handler != null)
                handler.sendEmptyMessage(41);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
