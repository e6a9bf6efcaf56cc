/*
 * A cancelable dialog with a settings button and an exit button, both sharing one
 * MultiClickListener built with this dialog. onButtonClick tells the two apart by view id and runs
 * the ButtonAction stored for each. The actions are public fields set by the caller.
 */
package ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import app.cherry.handlers.MultiClickListener;


import com.dorravik.cherry.R;

public final class NetworkDialog extends Dialog
{
    public final MultiClickListener clickListener;
    public ButtonAction exitState;
    public Button exitButton;
    public Button settingButton;
    public ButtonAction settingState;

    public NetworkDialog(Context context)
    {
        super(context, R.style.dialog);

        this.clickListener = new MultiClickListener(6, this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        setContentView(R.layout.network_dialog);

        this.settingButton = (Button)findViewById(R.id.setting);
        this.exitButton = (Button)findViewById(R.id.exit);

        // Focus starts on the settings button.
        this.settingButton.requestFocus();
        this.settingButton.setFocusable(true);

        MultiClickListener listener = this.clickListener;
        this.settingButton.setOnClickListener(listener);
        this.exitButton.setOnClickListener(listener);
    }

    public void onButtonClick(View v)
    {
        if (v.getId() == R.id.setting)
        {
            // With no settings action set, the click does nothing. The exit action is called
            // without such a check, so it must be set before exit can be clicked.
            if (this.settingState != null)
            {
                this.settingState.onCallback();
            }
        }
        else if (v.getId() == R.id.exit)
        {
            this.exitState.onCallback();
        }
    }
}
