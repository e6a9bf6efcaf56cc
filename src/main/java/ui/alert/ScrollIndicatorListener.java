/*
 * Keeps a list's top and bottom scroll indicators in step with its position by recomputing both on
 * each scroll callback through AlertController.updateScrollIndicators.
 */
package ui.alert;

import android.view.View;
import android.widget.AbsListView;

public final class ScrollIndicatorListener implements android.widget.AbsListView.OnScrollListener
{
    public final View topView;
    public final View bottomView;

    public ScrollIndicatorListener(View topView, View bottomView)
    {
        this.topView = topView;
        this.bottomView = bottomView;
    }

    //
    // OnScrollListener
    //

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Only whether the list can still scroll is checked, so the item counts passed in are not
     * used; either indicator may be null.
     */
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        AlertController.updateScrollIndicators(view, this.topView, this.bottomView);
    }
}
