// Stand-in of Media3's HLS module (media3-exoplayer-hls 1.4.x is not served by any registry here):
// the factory that DefaultMediaSourceFactory loads by name for HLS items. It reads the media
// playlist, takes its first segment and plays that segment as a progressive stream; adaptive
// switching and live playlist refreshes are left out.
package androidx.media3.exoplayer.hls;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public final class HlsMediaSource {
    private HlsMediaSource() {
    }

    public static final class Factory implements MediaSource.Factory {
        private final ProgressiveMediaSource.Factory progressive;

        public Factory(DataSource.Factory dataSourceFactory) {
            progressive = new ProgressiveMediaSource.Factory(
                    () -> new FirstSegmentDataSource(dataSourceFactory.createDataSource()));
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
            return progressive.createMediaSource(mediaItem);
        }
    }

    /** Opens a playlist URI as the stream of its first segment. */
    static final class FirstSegmentDataSource implements DataSource {
        private final DataSource upstream;

        FirstSegmentDataSource(DataSource upstream) {
            this.upstream = upstream;
        }

        @Override
        public void addTransferListener(TransferListener listener) {
            upstream.addTransferListener(listener);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            Uri playlist = dataSpec.uri;
            upstream.open(new DataSpec(playlist));
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            try {
                int n;
                while ((n = upstream.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                    text.write(buffer, 0, n);
                }
            } finally {
                upstream.close();
            }
            String segment = null;
            for (String line : text.toString(StandardCharsets.UTF_8.name()).split("\n")) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    segment = line;
                    break;
                }
            }
            if (segment == null) {
                throw new IOException("No segment in playlist " + playlist);
            }
            Uri segmentUri = Uri.parse(java.net.URI.create(playlist.toString())
                    .resolve(segment).toString());
            return upstream.open(dataSpec.buildUpon().setUri(segmentUri).build());
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            return upstream.read(buffer, offset, length);
        }

        @Override
        public Uri getUri() {
            return upstream.getUri();
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return upstream.getResponseHeaders();
        }

        @Override
        public void close() throws IOException {
            upstream.close();
        }
    }
}
