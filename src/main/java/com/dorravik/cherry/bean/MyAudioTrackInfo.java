package com.dorravik.cherry.bean;

import v0.b1_2;
import v0.p_2;

/**
 * Names one track by its group and index. getFormat reads it from the group on every call.
 */
public class MyAudioTrackInfo {
   public final b1_2 trackGroup;
   public final int trackIndex;

   public MyAudioTrackInfo(b1_2 trackGroup, int trackIndex) {
      this.trackGroup = trackGroup;
      this.trackIndex = trackIndex;
   }

    /**
     * trackIndex must be valid for trackGroup.
     */
    public p_2 getFormat() {
        return trackGroup.a(trackIndex);
    }
}
