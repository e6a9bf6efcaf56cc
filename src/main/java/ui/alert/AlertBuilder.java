/*
 * Collects dialog settings into an AlertParams through chained setters, then copies them into the
 * AlertController of a new AppAlertDialog in create(). The params are built over a
 * ContextThemeWrapper that uses the resolved dialog theme. Button labels looked up by resource id
 * therefore come from that themed context. Setters only store values, so nothing reaches a dialog
 * until create() runs. Each call to create() builds a fresh dialog from the same params object.
 */
package ui.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListAdapter;

import android.widget.ListView;

public final class AlertBuilder
{
    /**
     * Filled by the setters and read by create(); the item click listener built in create() also
     * keeps a reference to it.
     */
    public final AlertParams params;
    /**
     * Kept unresolved and passed to the AppAlertDialog constructor in create(); only the params
     * context uses the resolved theme.
     */
    public final int themeResId;

    public AlertBuilder(Context context, int themeResId)
    {
        this.params = new AlertParams(
            new ContextThemeWrapper(context, AppAlertDialog.resolveDialogTheme(context, themeResId)));

        this.themeResId = themeResId;
    }

    public Context getContext()
    {
        return this.params.context;
    }

    public AlertBuilder setTitle(CharSequence title)
    {
        this.params.title = title;
        return this;
    }

    public AlertBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener)
    {
        // The label is read when the setter is called, from the themed context, so the resource id
        // must exist at that point.
        this.params.negativeButtonText = this.params.context.getText(textId);
        this.params.negativeButtonListener = listener;
        return this;
    }

    public AlertBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener)
    {
        this.params.positiveButtonText = this.params.context.getText(textId);
        this.params.positiveButtonListener = listener;
        return this;
    }

    public AlertBuilder setView(View view)
    {
        this.params.view = view;
        return this;
    }

    public AppAlertDialog create()
    {
        AppAlertDialog dialog = new AppAlertDialog(
                this.params.context, this.themeResId);

        AlertParams params = this.params;
        View customTitleView = params.customTitleView;
        AlertController controller = dialog.controller;

        // A custom title view takes precedence: when it is set, the title text and icon from the
        // params are not copied at all.
        if (customTitleView != null)
            controller.customTitleView = customTitleView;
        else
        {
            if (params.title != null)
            {
                controller.title = params.title;

                // The title view may not exist yet, so the text is also kept in controller.title
                // and the view is updated only when present.
                if (controller.titleView != null)
                    controller.titleView.setText(params.title);
            }

            if (params.icon != null)
            {
                controller.icon = params.icon;
                // A drawable icon replaces any icon resource id, which is reset to 0.
                controller.iconId = 0;

                if (controller.iconView != null)
                {
                    controller.iconView.setVisibility(View.VISIBLE);
                    controller.iconView.setImageDrawable(params.icon);
                }
            }
        }

        // A button is added only when it has label text, and a listener without text is dropped.
        // setButton wraps each listener in a handler message.
        if (params.positiveButtonText != null)
            controller.setButton(
                    DialogInterface.BUTTON_POSITIVE, params.positiveButtonText, params.positiveButtonListener);

        if (params.negativeButtonText != null)
            controller.setButton(
                    DialogInterface.BUTTON_NEGATIVE, params.negativeButtonText, params.negativeButtonListener);

        // The list view is inflated from the controller's list layout with no parent. An item
        // click listener is attached only when params.onClickListener is set; it reports the
        // position and then dismisses the dialog.
        if (params.adapter != null)
        {
            ListView listView = (ListView)params.inflater
                .inflate(controller.listLayoutResId, null);
            ListAdapter adapter = params.adapter;
            if (adapter == null)
                adapter = new ListItemAdapter(params.context,
                    controller.listItemLayoutResId, android.R.id.text1,
                    null);
            controller.listAdapter = adapter;
            // -1 means no item is checked.
            controller.checkedItemPosition = -1;
            if (params.onClickListener != null)
                listView.setOnItemClickListener(new AlertItemClickListener(params, controller));
            controller.listView = listView;
        }
        // A custom view is installed with no spacing override.
        if (params.view != null)
        {
            controller.customView = params.view;
            controller.viewSpacingLeft = 0;
            controller.viewSpacingSpecified = false;
        }

        // Every dialog from create() can be cancelled with back or by touching outside, and its
        // cancel and dismiss listeners are cleared; only a key listener from the params is carried
        // over.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);

        if (params.onKeyListener != null)
            dialog.setOnKeyListener(params.onKeyListener);

        return dialog;
    }
}
