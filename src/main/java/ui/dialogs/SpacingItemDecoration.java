/*
 * A RecyclerView decoration that adds a fixed gap below each item.
 */
package ui.dialogs;

import android.graphics.Rect;
import android.view.View;

public final class SpacingItemDecoration extends androidx.recyclerview.widget.RecyclerView.ItemDecoration
{
    public final int spacing;

    public SpacingItemDecoration(int spacing)
    {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, androidx.recyclerview.widget.RecyclerView parent, androidx.recyclerview.widget.RecyclerView.State state)
    {
        // Zero or negative spacing leaves the offsets untouched. Only the bottom edge is set, so
        // spacing 8 gives 8 px below every item, the last included.
        if (this.spacing > 0)
        {
                outRect.bottom = this.spacing;
        }
    }
}
