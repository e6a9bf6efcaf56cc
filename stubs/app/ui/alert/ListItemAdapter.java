// Stand-in of AppCompat's private checked-item adapter: the constructor AlertBuilder calls.
package ui.alert;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * List adapter of an alert dialog's items; an item's id is its position.
 */
public class ListItemAdapter extends ArrayAdapter<CharSequence>
{
    public ListItemAdapter(Context context, int resource, int textViewResourceId, CharSequence[] objects)
    {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
}
