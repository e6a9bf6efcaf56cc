// Stand-in of Media3's HLS module (media3-exoplayer-hls 1.4.x is not served by any registry here):
// the factory that DefaultMediaSourceFactory loads by name for HLS items. It reads the media
// playlist once and plays its segments one after another as progressive streams, each for its
// EXTINF duration, in one window that seeks across them; a live playlist (no EXT-X-ENDLIST) is
// played over and over instead of being refreshed. Adaptive switching is left out.
package androidx.media3.exoplayer.hls;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.ParserException;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.UriUtil;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.CompositeMediaSource;
import androidx.media3.exoplayer.source.ConcatenatingMediaSource2;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.LoopingMediaSource;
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

    /** Loads the media playlist, then plays the concatenation of its segments. */
    static final class PlaylistSource extends CompositeMediaSource<Void>
            implements Loader.Callback<ParsingLoadable<MediaSource>> {
        private final MediaItem mediaItem;
        private final DataSource.Factory dataSourceFactory;
        private final ProgressiveMediaSource.Factory progressive;
        private Loader loader;
        private MediaSource segments;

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
            loader = new Loader("HlsMediaSource");
            loader.startLoading(new ParsingLoadable<>(dataSourceFactory.createDataSource(),
                    mediaItem.localConfiguration.uri, C.DATA_TYPE_MANIFEST, this::parse), this, 0);
        }

        /** The playlist's segments in turn, each with its EXTINF duration until its own is known. */
        private MediaSource parse(Uri playlist, InputStream in) throws IOException {
            ConcatenatingMediaSource2.Builder builder = new ConcatenatingMediaSource2.Builder().setMediaItem(mediaItem);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            long durationMs = C.TIME_UNSET;
            int count = 0;
            boolean ended = false;
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                ended |= line.equals("#EXT-X-ENDLIST");
                if (line.startsWith("#EXTINF:")) {
                    durationMs = Math.round(Double.parseDouble(line.substring(8).split(",", 2)[0]) * 1000);
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    MediaItem segment = MediaItem.fromUri(UriUtil.resolveToUri(playlist.toString(), line));
                    builder.add(progressive.createMediaSource(segment), durationMs);
                    count++;
                }
            }
            if (count == 0) {
                throw ParserException.createForMalformedManifest("No segment in playlist " + playlist, null);
            }
            return ended ? builder.build() : new LoopingMediaSource(builder.build());
        }

        @Override
        public void onLoadCompleted(ParsingLoadable<MediaSource> loadable, long elapsedRealtimeMs, long loadDurationMs) {
            segments = loadable.getResult();
            prepareChildSource(null, segments);
        }

        @Override
        public void onLoadCanceled(ParsingLoadable<MediaSource> loadable, long elapsedRealtimeMs, long loadDurationMs,
                boolean released) {
        }

        @Override
        public Loader.LoadErrorAction onLoadError(ParsingLoadable<MediaSource> loadable, long elapsedRealtimeMs,
                long loadDurationMs, IOException error, int errorCount) {
            // reported as the HLS module reports a failed playlist: a load error, then the player's error
            createEventDispatcher(null).loadError(new LoadEventInfo(loadable.loadTaskId, loadable.dataSpec,
                    loadable.getUri(), loadable.getResponseHeaders(), elapsedRealtimeMs, loadDurationMs,
                    loadable.bytesLoaded()), C.DATA_TYPE_MANIFEST, error, false);
            return Loader.DONT_RETRY_FATAL;
        }

        @Override
        public void maybeThrowSourceInfoRefreshError() throws IOException {
            loader.maybeThrowError();
            super.maybeThrowSourceInfoRefreshError();
        }

        @Override
        protected void onChildSourceInfoRefreshed(Void id, MediaSource mediaSource, Timeline timeline) {
            refreshSourceInfo(timeline);
        }

        @Override
        public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
            return segments.createPeriod(id, allocator, startPositionUs);
        }

        @Override
        public void releasePeriod(MediaPeriod mediaPeriod) {
            segments.releasePeriod(mediaPeriod);
        }

        @Override
        protected void releaseSourceInternal() {
            super.releaseSourceInternal();
            loader.release();
        }
    }
}
