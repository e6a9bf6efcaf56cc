/*
 * Handles taps on the builder's list by passing the tapped position, with the controller's dialog,
 * to the builder's click listener, then dismissing that dialog.
 */
package ui.alert;

import android.view.View;
import android.widget.AdapterView;

public final class AlertItemClickListener implements AdapterView.OnItemClickListener
{
    public final AlertParams builderParams;
    public final AlertController controller;

    public AlertItemClickListener(AlertParams builderParams, AlertController controller)
    {
        this.builderParams = builderParams;
        this.controller = controller;
    }

    //
    // AdapterView.OnItemClickListener
    //

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The caller's listener runs before the dismiss, so it still sees the dialog open.
        this.builderParams.onClickListener.onClick(this.controller.dialog, position);

        this.controller.dialog.dismiss();
    }
}
