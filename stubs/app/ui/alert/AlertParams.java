// Stand-in of AppCompat's AlertController.AlertParams, which can't be named outside AppCompat:
// the fields AlertBuilder and AlertItemClickListener use.
package ui.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

/**
 * What AlertBuilder collects before create() copies it into the dialog's AlertController.
 */
public final class AlertParams
{
    public final Context context;
    public final LayoutInflater inflater;
    public CharSequence title;
    public Drawable icon;
    public View customTitleView;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;
    public DialogInterface.OnClickListener onClickListener;
    public ListAdapter adapter;
    public View view;
    public DialogInterface.OnKeyListener onKeyListener;

    public AlertParams(Context context)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
}
