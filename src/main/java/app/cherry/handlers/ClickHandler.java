/*
 * Handles clicks on a channel screen, with the branch picked by the type given at construction.
 * Type 0 checks a typed password against the stored one. Type 1 posts message 39 for a guide entry
 * whose end time has passed. Any other type posts message 68 with the position held in the view's
 * tag. Both messages go to the application-wide Handler held by StartApplication, and nothing is
 * sent when that Handler is null. All screen state is read from the owning ChannelFragment and its
 * MainActivity.
 */
package app.cherry.handlers;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.dorravik.cherry.R;
import com.dorravik.cherry.app.StartApplication;
import com.dorravik.cherry.bean.EpgPosItem;
import com.dorravik.cherry.bean.Event;
import com.dorravik.cherry.mvp.beanResult.Channel;
import com.dorravik.cherry.ui.MainActivity;

import java.util.Date;
import java.util.List;
import java.util.Map;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Selects the branch of onClick. Only 0 and 1 have their own cases; every other value takes
     * the default branch.
     */
    public final int type;

    public final ChannelFragment owner;

    public ClickHandler(ChannelFragment channelFragment, int type) {
        this.type = type;
        this.owner = channelFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int timing;
        Channel channel = null;
        switch (this.type) {
            case 0:
                // The stored password is read from the shared preferences key "password". An empty
                // entry is rejected with a tip before any comparison, so empty input never reaches
                // the equals check.
                String password = this.owner.passwordInput.getText().toString();
                if (password.isEmpty()) {
                    Toast.makeText(this.owner.context, this.owner.getResources().getString(R.string.input_passwd_tip), Toast.LENGTH_LONG).show();
                    return;
                } else if (password.equals(StartApplication.preferences.getString("password", ""))) {
                    this.owner.hidePasswordLock(true);
                    return;
                } else {
                    Toast.makeText(this.owner.context, this.owner.getResources().getString(R.string.password_result_fail), Toast.LENGTH_LONG).show();
                    // A wrong password clears the field and leaves the lock shown.
                    this.owner.passwordInput.setText("");
                    return;
                }
            case 1:
                if (view.getTag() != null) {
                    // The tag must be an EpgPosItem. Its pos indexes the fragment's epgEvents, and
                    // its date selects a per-date event list further down.
                    EpgPosItem epgPosItem = (EpgPosItem) view.getTag();
                    // Positions out of range, negative ones included, are ignored with no
                    // feedback.
                    if (epgPosItem.pos >= 0 && epgPosItem.pos < this.owner.epgEvents.size()) {
                        Event event = this.owner.epgEvents.get(epgPosItem.pos);
                        long time = new Date().getTime();
                        // timing is 0 when now is strictly between start and end, and -1 only when now
                        // is past the end. Otherwise it is 1, including exactly at the end.
                        if (time <= event.getStart() || time >= event.getEnd()) {
                            if (time < event.getStart() || time <= event.getEnd()) {
                                timing = 1;
                            } else {
                                timing = -1;
                            }
                        } else {
                            timing = 0;
                        }
                        // Only an entry whose end has passed (timing -1) goes further; current and
                        // future entries end the click here.
                        if (timing < 0) {
                            MainActivity mainActivity = this.owner.mainActivity;
                            int channelIndex = mainActivity.currentChannelIndex;
                            // The channel comes from MainActivity's current channel list at its
                            // current index. An out-of-range index leaves channel null and ends
                            // the click.
                            if (!(channelIndex < 0 || channelIndex >= mainActivity.currentChannels.size())) {
                                channel = this.owner.mainActivity.currentChannels.get(channelIndex);
                            }
                            // Channels with a playback value of 0 or less are skipped.
                            if (channel != null && channel.getPlayback() > 0) {
                                // epgByChannel is keyed first by the channel's epg id and then by
                                // the tag's date. The list sent is that date's list, although pos
                                // was bounds-checked against the fragment's epgEvents.
                                Map<String, List<Event>> map = this.owner.mainActivity.epgByChannel.get(channel.getEpg_id());
                                if (map != null) {
                                    List<Event> list = map.get(epgPosItem.date);
                                    if (list != null) {
                                        Handler handler = StartApplication.getInstance().handler;
                                        if (handler != null) {
                                            Message message = handler.obtainMessage();
                                            // Message 39 carries the channel index in arg1, the
                                            // entry position in arg2 and the date's event list in
                                            // obj.
                                            message.what = 39;
                                            message.arg1 = channelIndex;
                                            message.arg2 = epgPosItem.pos;
                                            message.obj = list;
                                            handler.sendMessage(message);
                                            return;
                                        }
                                        return;
                                    }
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                // The focused view is cleared before the Handler is checked, so it is cleared even
                // when no message can be sent.
                this.owner.focusedView = null;
                Handler handler = StartApplication.getInstance().handler;
                if (handler != null) {
                    // Here the tag must be an Integer. Any other tag type throws
                    // ClassCastException, and a null tag throws NullPointerException on unboxing.
                    int channelPosition = ((Integer) view.getTag()).intValue();
                    Message message = handler.obtainMessage();
                    // Message 68 carries only the position, in arg1.
                    message.what = 68;
                    message.arg1 = channelPosition;
                    handler.sendMessage(message);
                    return;
                }
                return;
        }
    }
}
