/*
 * Key handling for the same panel's lists, with the mode matching EpgFocusListener: 0 for date
 * rows, 1 for event rows, 2 for category rows, and any other value for channel rows. Only key-down
 * events are examined; a true return consumes the key, and false leaves it to default focus
 * handling. At the ends of the date and event lists the key is consumed, so focus stays inside the
 * list. Left and right move focus between categories, channels, dates and events through the views
 * recorded by EpgFocusListener and through AppHelpers.focusRow. In modes 1, 2 and the channel
 * mode, every key-down first sends empty message 41 to the application handler.
 */
package app.cherry.handlers;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.bean.EpgPosItem;
import com.dorravik.cherry.ui.MainActivity;

import util.AppHelpers;

public final class EpgKeyListener implements View.OnKeyListener {

    public final int mode;
    public final ChannelFragment host;

    public EpgKeyListener(ChannelFragment fragment, int listenerMode) {
        mode = listenerMode;
        host = fragment;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        int currentMode = mode;
        ChannelFragment fragment = host;
        boolean handled = false;
        switch (currentMode) {
            case 0:
                // Key-up events always pass through. ACTION_DOWN also covers auto-repeat, so a
                // held key repeats the action.
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // Left returns to the channel row that was focused last. If there is none, the
                    // key is left to the default handling.
                    View target = fragment.lastChannelRow;
                    if (target != null) {
                        target.requestFocus();
                    } else {
                        return false;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // Up is consumed only on the first date key, so focus stays at the top of the
                    // list. On other rows, false lets the default handling move focus up.
                    if (!((String) view.getTag()).equals(fragment.dateKeys.get(0))) {
                        return false;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    ChannelFragment channelFragment = fragment;
                    // Down is the mirror case: it is consumed only on the last date key in
                    // dateKeys.
                    if (!((String) view.getTag()).equals(channelFragment.dateKeys.get(channelFragment.dateKeys.size() - 1))) {
                        return false;
                    }
                } else {
                    return false;
                }
                handled = true;
                return handled;
            case 1: {
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                Handler handler = StartApplication.getInstance().handler;
                if (handler != null) {
                    // This is sent before the key code is checked, so it also goes out for keys
                    // that are then returned unhandled.
                    handler.sendEmptyMessage(41);
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // Left first tries selectedView, the date row focus last left, and then
                    // dateAdapter.focusedItemView. With neither, the key is still consumed.
                    View target = fragment.selectedView;
                    if (target != null) {
                        target.requestFocus();
                    } else {
                        target = fragment.dateAdapter.focusedItemView;
                        if (target != null) {
                            target.requestFocus();
                        } else {
                            return true;
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // The ends are read from the row's EpgPosItem. For example, with 5 events,
                    // down on pos 4 is consumed, while down on pos 3 returns false and moves
                    // normally.
                    if (((EpgPosItem) view.getTag()).pos != 0) {
                        return false;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    ChannelFragment channelFragment = fragment;
                    if (((EpgPosItem) view.getTag()).pos != channelFragment.epgEvents.size() - 1) {
                        return false;
                    }
                } else {
                    return false;
                }
                handled = true;
                return handled;
            }
            case 2: {
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                Handler handler = StartApplication.getInstance().handler;
                if (handler != null) {
                    handler.sendEmptyMessage(41);
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // Left is always consumed on a category row, so focus cannot leave the
                    // category list that way.
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    ChannelFragment channelFragment = fragment;
                    // While the password layout is not GONE, right goes to the password input.
                    // Otherwise it goes to the current channel row, and the category panel hides
                    // only when there are channels. Right is consumed either way.
                    if (channelFragment.passwordLayout.getVisibility() != View.GONE) {
                        channelFragment.passwordInput.requestFocus();
                        return true;
                    } else {
                        if (channelFragment.mainActivity.currentChannels.size() > 0) {
                            AppHelpers.focusRow(channelFragment.lastChannelRow, channelFragment.channelListLayout, channelFragment.channelList, channelFragment.mainActivity.currentChannelIndex);
                            if (channelFragment.categoryContainer.getVisibility() == View.VISIBLE) {
                                channelFragment.categoryContainer.setVisibility(View.GONE);
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
            default: {
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                Handler handler = StartApplication.getInstance().handler;
                if (handler != null) {
                    handler.sendEmptyMessage(41);
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // Left closes the EPG if shown, otherwise opens the category panel if hidden,
                    // otherwise repeats focusRow on the visible category list.
                    if (fragment.epgLayout.getVisibility() == View.VISIBLE) {
                        fragment.focusChannels();
                    } else if (fragment.categoryContainer.getVisibility() == View.GONE) {
                        fragment.showCategoryPanel();
                        AppHelpers.focusRow(null, fragment.channelListLayout, fragment.categoryList, fragment.mainActivity.currentGroupIndex);
                    } else if (fragment.categoryList.getVisibility() == View.VISIBLE) {
                        AppHelpers.focusRow(null, fragment.channelListLayout, fragment.categoryList, fragment.mainActivity.currentGroupIndex);
                    } else {
                        return false;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    ChannelFragment channelFragment = fragment;
                    if (channelFragment.epgLayout.getVisibility() == View.GONE) {
                        // The channel row tag is its int position. With a valid position, right is
                        // consumed whether or not bindChannelEpg succeeds, and focus enters the
                        // EPG list only when it returns true.
                        int channelPosition = (int) view.getTag();
                        MainActivity mainActivity = channelFragment.mainActivity;
                        if (mainActivity != null && channelPosition < mainActivity.currentChannels.size()) {
                            if (channelFragment.bindChannelEpg(channelFragment.mainActivity.currentChannels.get(channelPosition))) {
                                AppHelpers.focusRow(channelFragment.focusedView, channelFragment.channelListLayout, channelFragment.epgList, channelFragment.epgAdapter.getCurrentPosition());
                            }
                            return true;
                        }
                    }
                    // With the EPG visible, right is consumed but acts only when epgAdapter.getItemCount() is
                    // positive.
                    if (channelFragment.epgLayout.getVisibility() != View.VISIBLE) {
                        return false;
                    } else if (channelFragment.epgAdapter.getItemCount() > 0) {
                        AppHelpers.focusRow(channelFragment.focusedView, channelFragment.channelListLayout, channelFragment.epgList, channelFragment.epgAdapter.getCurrentPosition());
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // Up on row 0 passes focusRow the last index, and down on the last row passes it 0.
                    // Both still return false, so default handling runs too.
                    if (((int) view.getTag()) == 0 && fragment.mainActivity.currentChannels.size() > 0) {
                        AppHelpers.focusRow(null, fragment.channelListLayout, fragment.channelList, fragment.mainActivity.currentChannels.size() - 1);
                    }
                    return false;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    ChannelFragment channelFragment = fragment;
                    if (((int) view.getTag()) == channelFragment.mainActivity.currentChannels.size() - 1) {
                        AppHelpers.focusRow(null, channelFragment.channelListLayout, channelFragment.channelList, 0);
                    }
                    return false;
                } else {
                    return false;
                }
                // This is reached after a left branch acted, or after a right key with the EPG
                // visible.
                return true;
            }
        }
    }
}
