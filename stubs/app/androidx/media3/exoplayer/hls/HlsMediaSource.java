// Stand-in of Media3's HLS module (media3-exoplayer-hls 1.4.x is not served by any registry here):
// the factory that DefaultMediaSourceFactory loads by name for HLS items. It reads the media
// playlist once and plays its segments one after another as progressive streams, each for its
// EXTINF duration, in one window that seeks across them; a live playlist (no EXT-X-ENDLIST) is a
// live window that starts near its end and grows with the segments named after its last one,
// instead of being refreshed. Adaptive switching is left out.
package androidx.media3.exoplayer.hls;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.ParserException;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.UriUtil;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.CompositeMediaSource;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.upstream.Allocator;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.Loader;
import androidx.media3.exoplayer.upstream.ParsingLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsMediaSource {
    private HlsMediaSource() {
    }

    public static final class Factory implements MediaSource.Factory {
        private final DataSource.Factory dataSourceFactory;
        private final ProgressiveMediaSource.Factory progressive;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
            progressive = new ProgressiveMediaSource.Factory(dataSourceFactory);
        }

        @Override
        public MediaSource.Factory setDrmSessionManagerProvider(DrmSessionManagerProvider provider) {
            progressive.setDrmSessionManagerProvider(provider);
            return this;
        }

        @Override
        public MediaSource.Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) {
            progressive.setLoadErrorHandlingPolicy(policy);
            return this;
        }

        @Override
        public int[] getSupportedTypes() {
            return new int[] {C.CONTENT_TYPE_HLS};
        }

        @Override
        public MediaSource createMediaSource(MediaItem mediaItem) {
            return new PlaylistSource(mediaItem, dataSourceFactory, progressive);
        }
    }

    /**
     * Loads the media playlist, then plays its segments in turn, one period each, in one window. A
     * live playlist (no EXT-X-ENDLIST) is a live window: it starts three segments before its end,
     * and it grows by a segment each segment's length, named as the last one with its number one
     * higher, so it plays on live without loading the playlist again.
     */
    static final class PlaylistSource extends CompositeMediaSource<MediaSource>
            implements Loader.Callback<ParsingLoadable<Boolean>> {
        /** The number in a segment's path that the next live segment has one higher. */
        private static final Pattern SEGMENT_NUMBER = Pattern.compile("\\d+(?=\\D*$)");
        private final MediaItem mediaItem;
        private final DataSource.Factory dataSourceFactory;
        private final ProgressiveMediaSource.Factory progressive;
        private final List<Uri> segments = new ArrayList<>();
        /** Where each segment starts in the window, and after the last one where the window ends. */
        private final List<Long> startsUs = new ArrayList<>(Collections.singletonList(0L));
        private final Map<MediaPeriod, MediaSource> children = new HashMap<>();
        /** The window as last given. */
        private Timeline timeline;
        private Loader loader;
        private Handler handler;
        private boolean live;
        private long loadedAtMs;
        private long loadedEndUs;

        PlaylistSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory,
                ProgressiveMediaSource.Factory progressive) {
            this.mediaItem = mediaItem;
            this.dataSourceFactory = dataSourceFactory;
            this.progressive = progressive;
        }

        @Override
        public MediaItem getMediaItem() {
            return mediaItem;
        }

        @Override
        protected void prepareSourceInternal(TransferListener transferListener) {
            super.prepareSourceInternal(transferListener);
            handler = Util.createHandlerForCurrentLooper();
            loader = new Loader("HlsMediaSource");
            loader.startLoading(new ParsingLoadable<>(dataSourceFactory.createDataSource(),
                    mediaItem.localConfiguration.uri, C.DATA_TYPE_MANIFEST, this::parse), this, 0);
        }

        /** Reads the playlist's segments with their EXTINF durations; true if it has ended. */
        private Boolean parse(Uri playlist, InputStream in) throws IOException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            long durationUs = 0;
            boolean ended = false;
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                ended |= line.equals("#EXT-X-ENDLIST");
                // Only `EXTINF` and URI lines are used. Tags such as `EXT-X-KEY`, `EXT-X-MAP` and
                // `EXT-X-BYTERANGE` are skipped here, while Media3's playlist parser applies them
                // to the segments.
                if (line.startsWith("#EXTINF:")) {
                    durationUs = Math.round(Double.parseDouble(line.substring(8).split(",", 2)[0]) * 1_000_000);
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    // Every URI line becomes a segment. A multivariant playlist's variant
                    // playlists would therefore be played as segments, whereas Media3 picks a
                    // variant and loads its media playlist.
                    segments.add(UriUtil.resolveToUri(playlist.toString(), line));
                    startsUs.add(startsUs.get(startsUs.size() - 1) + durationUs);
                }
            }
            if (segments.isEmpty()) {
                throw ParserException.createForMalformedManifest("No segment in playlist " + playlist, null);
            }
            return ended;
        }

        @Override
        public void onLoadCompleted(ParsingLoadable<Boolean> loadable, long elapsedRealtimeMs, long loadDurationMs) {
            live = !loadable.getResult();
            loadedAtMs = SystemClock.elapsedRealtime();
            loadedEndUs = startsUs.get(segments.size());
            grow();
        }

        /** Adds the segments a live window has had since it was loaded, then gives the window. */
        private void grow() {
            int last = segments.size() - 1;
            long lengthUs = startsUs.get(last + 1) - startsUs.get(last);
            String path = segments.get(last).getPath();
            Matcher number = SEGMENT_NUMBER.matcher(path);
            if (live && number.find()) {
                long nowUs = loadedEndUs + (SystemClock.elapsedRealtime() - loadedAtMs) * 1000;
                for (long n = Long.parseLong(number.group()) + 1; startsUs.get(segments.size()) + lengthUs <= nowUs; n++) {
                    segments.add(segments.get(last).buildUpon()
                            .path(path.substring(0, number.start()) + n + path.substring(number.end())).build());
                    startsUs.add(startsUs.get(segments.size() - 1) + lengthUs);
                }
                handler.postDelayed(this::grow, Math.max(1, lengthUs / 1000));
            }
            long[] starts = new long[startsUs.size()];
            for (int i = 0; i < starts.length; i++) {
                starts[i] = startsUs.get(i);
            }
            timeline = new SegmentTimeline(mediaItem, starts, live);
            refreshSourceInfo(timeline);
        }

        @Override
        public void onLoadCanceled(ParsingLoadable<Boolean> loadable, long elapsedRealtimeMs, long loadDurationMs,
                boolean released) {
        }

        @Override
        public Loader.LoadErrorAction onLoadError(ParsingLoadable<Boolean> loadable, long elapsedRealtimeMs,
                long loadDurationMs, IOException error, int errorCount) {
            // reported as the HLS module reports a failed playlist: a load error, then the player's error
            createEventDispatcher(null).loadError(new LoadEventInfo(loadable.loadTaskId, loadable.dataSpec,
                    loadable.getUri(), loadable.getResponseHeaders(), elapsedRealtimeMs, loadDurationMs,
                    loadable.bytesLoaded()), C.DATA_TYPE_MANIFEST, error, false);
            // The first failure is final, and the `LoadErrorHandlingPolicy` given to the factory
            // only reaches segment loads. Media3's playlist tracker asks that policy for a retry
            // delay before giving up.
            return Loader.DONT_RETRY_FATAL;
        }

        @Override
        public void maybeThrowSourceInfoRefreshError() throws IOException {
            loader.maybeThrowError();
            super.maybeThrowSourceInfoRefreshError();
        }

        @Override
        protected void onChildSourceInfoRefreshed(MediaSource id, MediaSource mediaSource, Timeline timeline) {
            // a segment is prepared: the window is given again, which wakes the player up as a playlist change does
            refreshSourceInfo(this.timeline);
        }

        /** A segment's period: the segment as a progressive stream of its own. */
        @Override
        public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
            MediaSource segment = progressive.createMediaSource(MediaItem.fromUri(segments.get((Integer) id.periodUid)));
            prepareChildSource(segment, segment);
            MediaPeriod period = segment.createPeriod(id, allocator, startPositionUs);
            children.put(period, segment);
            return period;
        }

        @Override
        public void releasePeriod(MediaPeriod mediaPeriod) {
            MediaSource segment = children.remove(mediaPeriod);
            segment.releasePeriod(mediaPeriod);
            releaseChildSource(segment);
        }

        @Override
        protected void releaseSourceInternal() {
            super.releaseSourceInternal();
            handler.removeCallbacksAndMessages(null);
            loader.release();
        }
    }

    /** One window of segments, a period each (uid: its index); a live one is dynamic. */
    private static final class SegmentTimeline extends Timeline {
        private static final Object WINDOW_UID = new Object();
        private final MediaItem mediaItem;
        private final long[] startsUs;
        private final boolean live;

        SegmentTimeline(MediaItem mediaItem, long[] startsUs, boolean live) {
            this.mediaItem = mediaItem;
            this.startsUs = startsUs;
            this.live = live;
        }

        @Override
        public int getWindowCount() {
            return 1;
        }

        /** A live window starts three segments before its end, as an HLS player starts live. */
        @Override
        public Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs) {
            int count = getPeriodCount();
            long durationUs = startsUs[count];
            long defaultUs = live ? Math.max(0, durationUs - 3 * (durationUs - startsUs[count - 1])) : 0;
            // No live configuration and no window start time are given. Media3's HLS source sets
            // both for live playlists, the start time from `EXT-X-PROGRAM-DATE-TIME` when present.
            return window.set(WINDOW_UID, mediaItem, null, C.TIME_UNSET, C.TIME_UNSET, C.TIME_UNSET, true, live,
                    null, defaultUs, durationUs, 0, count - 1, 0);
        }

        @Override
        public int getPeriodCount() {
            return startsUs.length - 1;
        }

        @Override
        public Period getPeriod(int periodIndex, Period period, boolean setIds) {
            // Each segment is a period of its own, at its offset in the window, whereas Media3's
            // HLS source exposes the whole playlist as a single period.
            return period.set(periodIndex, periodIndex, 0, startsUs[periodIndex + 1] - startsUs[periodIndex],
                    startsUs[periodIndex]);
        }

        @Override
        public int getIndexOfPeriod(Object uid) {
            return uid instanceof Integer && (Integer) uid < getPeriodCount() ? (Integer) uid : C.INDEX_UNSET;
        }

        @Override
        public Object getUidOfPeriod(int periodIndex) {
            return periodIndex;
        }
    }
}
