/*
 * Points at one track inside a media3 TrackGroup; getFormat reads that track's Format, so
 * trackIndex must lie within the group.
 */
package com.dorravik.cherry.bean;

import androidx.media3.common.TrackGroup;
import androidx.media3.common.Format;

public class MyAudioTrackInfo {
   public final TrackGroup trackGroup;
   public final int trackIndex;

   public MyAudioTrackInfo(TrackGroup trackGroup, int trackIndex) {
      this.trackGroup = trackGroup;
      this.trackIndex = trackIndex;
   }

    public Format getFormat() {
        return trackGroup.getFormat(trackIndex);
    }
}
