/*
 * A cancelable dialog in the dialog style that shows a fixed message text in the dialog_error
 * layout.
 */
package ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorravik.cherry.R;

public final class ErrorDialog extends Dialog
{
    public final String message;
    public TextView okButton;

    public ErrorDialog(Context context, String message)
    {
        super(context, R.style.dialog);

        this.message = message;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        setContentView(R.layout.dialog_error);

        View panel = findViewById(R.id.dialog_error);
        // Alpha 200 of 255 leaves the panel background partly see-through.
        panel.getBackground().setAlpha(200);
        ((TextView)panel.findViewById(R.id.dialog_error_text)).setText(message);
        // okButton stays null until onCreate runs on the first show, and no click handling is
        // attached here.
        this.okButton = (TextView)findViewById(R.id.dialog_error_button);
    }
}
