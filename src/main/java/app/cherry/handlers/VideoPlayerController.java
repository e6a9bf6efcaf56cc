/*
 * Wraps a Media3 ExoPlayer bound to a PlayerView and turns player state changes into integer-coded
 * messages sent to an Android Handler. The constructor builds the player, using an FFmpeg-backed
 * renderer factory when that library is available. loadUrl then feeds it one media item at a time,
 * and seekTo and pause drive playback. onPlayerStateChanged and onPlayerError are the overrides
 * that emit messages; the rest have empty bodies. A repeating runnable is posted on the handler at
 * the first READY after each load and calls back into onProgressTick, and loadUrl and release
 * cancel it.
 */
package app.cherry.handlers;

import android.content.Context;
import android.os.Handler;
import android.net.Uri;

import androidx.media3.decoder.ffmpeg.FfmpegLibrary;
import androidx.media3.ui.PlayerView;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import androidx.media3.common.Metadata;

import androidx.media3.common.MimeTypes;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.ExoPlayer;

public final class VideoPlayerController implements Player.Listener, AnalyticsListener {
   // message codes sent to the handler
   private static final int VIDEO_MSG_CODE_STARTED = 61697;
   private static final int VIDEO_MSG_CODE_LOADING_URL = 61696;
   private static final int VIDEO_MSG_CODE_LOADING = 61698;
   private static final int VIDEO_MSG_CODE_PLAYING = 61699;
   private static final int VIDEO_MSG_CODE_METADATA = 61700;
   private static final int VIDEO_MSG_CODE_SEEKED = 61701;
   private static final int VIDEO_MSG_CODE_PROGRESS = 61702;
   private static final int VIDEO_MSG_CODE_ENDED = 61703;

   /**
    * Becomes null after release, and each null check in pause, seekTo and onProgressTick relies on
    * that.
    */
   public ExoPlayer player;
   public final PlayerView playerView;
   public final Handler handler;
   public String mediaUrl;
   public MediaItem mediaItem;
   /**
    * Set once in the constructor to wall-clock milliseconds; nothing in this class reads it.
    */
   public long createdTime;
   /**
    * Despite its name, set on the first STATE_READY after a load, not by a rendered-frame
    * callback; loadUrl clears it so the next load emits STARTED again.
    */
   public boolean renderedFirstFrame;
   /**
    * Raised by seekTo and cleared at the next STATE_READY, so exactly one SEEKED message follows
    * each seek that reaches READY.
    */
   public boolean seeking;
   /**
    * Posted on the handler and reposted every 1000 ms by onProgressTick; removeCallbacks with this
    * same instance is the only way the cycle is cancelled.
    */
   public final MultiRunnable firstFrameRunnable;
   @Override
   public void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
   }

   @Override
   public void onPlayerError(PlaybackException error) {
      if (handler == null) return;
      // Reuses the METADATA code for errors, carrying the Media3 errorCode in both arg1 and arg2.
      handler.sendMessage(handler.obtainMessage(VIDEO_MSG_CODE_METADATA,
              error.errorCode,
              error.errorCode));
   }

   @Override
   public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      switch (playbackState) {
         case Player.STATE_BUFFERING:
            if (handler == null) {
               break;
            }
            handler.sendEmptyMessage(VIDEO_MSG_CODE_LOADING);
            break;
         case Player.STATE_READY:
            // Seek completion is reported before PLAYING, so after a seek the handler sees SEEKED
            // then PLAYING.
            if (this.seeking) {
               this.seeking = false;
               if (handler != null) {
                  handler.sendEmptyMessage(VIDEO_MSG_CODE_SEEKED);
               }
            }
            if (this.renderedFirstFrame) {
               if (handler == null) {
                  break;
               }
               handler.sendEmptyMessage(VIDEO_MSG_CODE_PLAYING);
            } else {
               if (handler != null) {
                  handler.post(this.firstFrameRunnable);
               }
               if (handler != null) {
                  handler.sendEmptyMessage(VIDEO_MSG_CODE_STARTED);
               }
               this.renderedFirstFrame = true;
               if (handler == null) {
                  break;
               }
               handler.sendEmptyMessage(VIDEO_MSG_CODE_PLAYING);
            }
            break;
         // ENDED does not cancel the progress runnable; it keeps ticking until loadUrl or release
         // removes it.
         case Player.STATE_ENDED:
            if (handler != null) {
               handler.sendEmptyMessage(VIDEO_MSG_CODE_ENDED);
            }
            break;
         default:
            break;
      }

   }

   public void loadUrl(String url) {
      // A null URL is ignored entirely: no message, no reset, and the current item keeps playing.
      if(url == null)
         return;
      this.renderedFirstFrame = false;
      if (handler != null) {
         handler.sendEmptyMessage(VIDEO_MSG_CODE_LOADING_URL);
      }
      this.mediaUrl = url;
      // HLS is detected from the URL path alone, so a query string is ignored. For example, a path
      // of /a/index.m3u8 matches and gets the M3U8 MIME type; /a/clip.mp4 gets null and Media3
      // infers the type. A null path becomes the text "null" via String.valueOf and never matches.
      mediaItem = new MediaItem.Builder().setUri(url).setMimeType(String.valueOf(Uri.parse(url).getPath()).matches(".*\\.m3u8m?") ? MimeTypes.APPLICATION_M3U8 : null).build();
      player.setMediaItem(mediaItem);
      player.prepare();
      player.setPlayWhenReady(true);
      // The view is made non-focusable and disabled on every load, so it does not take focus.
      this.playerView.setFocusable(false);
      this.playerView.setEnabled(false);
      if (handler != null) {
         // Cancels the tick from the previous URL. Because renderedFirstFrame was cleared above,
         // the next READY posts a fresh one.
         handler.removeCallbacks(this.firstFrameRunnable);
      }
   }

   public void pause() {
      if (this.player != null) {
         // Uses stop(), which returns the player to the idle state; playback only restarts after a
         // new prepare, as done by loadUrl.
         player.stop();
      }
   }

   public  void seekTo(long positionMs) {
      if (this.player != null) {
         // The flag must be set before seekTo so the READY that follows the seek is recognised as
         // its completion.
         this.seeking = true;
         player.seekTo(positionMs);
      }
   }

   public void release() {
      if (this.handler != null) {
         // Removing the tick before nulling the player keeps a queued tick from running against a
         // released player; a tick that still runs sees player == null and stops reposting.
         handler.removeCallbacks(this.firstFrameRunnable);
      }
         synchronized ( this ) {
            // Detaching the view first prevents it from holding a player that is about to be
            // released.
            this.playerView.setPlayer(null);
            if ( this.player != null) {
               this.player.stop();
               this.player.release();
            }
            this.player = null;
         }
   }
   public VideoPlayerController(Context context, PlayerView parent, Handler handler) {
      this.mediaUrl = null;
      this.renderedFirstFrame = false;
      this.seeking = false;
      this.createdTime = System.currentTimeMillis();
      this.handler = handler;
      this.playerView = parent;
      // Passes this controller to the runnable, which calls back into onProgressTick.
      firstFrameRunnable = new MultiRunnable(12,this);

      if(FfmpegLibrary.isAvailable()) {
         DefaultRenderersFactory factory = new FfmpegRendererFactory(context);
         // PREFER mode places the extension (FFmpeg) renderers ahead of the platform decoders when
         // choosing a renderer.
         factory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
         player = new ExoPlayer.Builder(context, factory).build();

      }
      else {

         player = new ExoPlayer.Builder(context).build();
         // Only the default-player branch pauses when audio becomes noisy (for example, headphones
         // unplugged) and requests audio focus through the music attributes with handleAudioFocus
         // set to true.
         player.setHandleAudioBecomingNoisy(true);
         AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build();
         player.setAudioAttributes(audioAttributes, true);
      }
      // Registers this as the Player.Listener, so onPlayerStateChanged and onPlayerError receive
      // events; analytics events go to the separate PlayerEventListener object below.
      this.player.addListener(this);

      PlayerEventListener eventListener = new PlayerEventListener(this);
      player.addAnalyticsListener(eventListener);
      // Playback is set to start automatically, but nothing plays until loadUrl supplies a media
      // item and prepares the player.
      player.setPlayWhenReady(true);
      this.playerView.setPlayer(this.player);
   }

   /**
    * Progress tick, posted at the first READY of each URL: sends PROGRESS every second until
    * loadUrl or release removes it.
    */
   public void onProgressTick() {
      // Only the player is null-checked, not the handler; the check turns off the repeating tick
      // after release.
      if (this.player != null) {
         handler.sendEmptyMessage(VIDEO_MSG_CODE_PROGRESS);
         // Reposting the same runnable after 1000 ms gives one PROGRESS message per second while
         // the player exists.
         handler.postDelayed(this.firstFrameRunnable, 1000L);
      }
   }
   /**
    * From here to the end, every override has an empty body: events arriving through these
    * callbacks produce no handler messages.
    */
   @Override
   public void onRepeatModeChanged(int repeatMode) {
   }

   @Override
   public void onTracksChanged(EventTime eventTime, Tracks tracks) {
   }

   @Override
   public void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {
   }

   @Override
   public void onEvents(Player player, Player.Events events) {
   }

   @Override
   public void onPlaybackStateChanged(EventTime eventTime, int state) {
   }

   @Override
   public void onPlayerErrorChanged(PlaybackException error) {
   }

   @Override
   public void onAudioEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
   }

   @Override
   public void onMetadata(Metadata metadata) {
   }

   @Override
   public void onIsLoadingChanged(EventTime eventTime, boolean isLoading) {
   }

   @Override
   public void onVideoDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
   }

   @Override
   public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
   }

   @Override
   public void onPlaybackSuppressionReasonChanged(EventTime eventTime, int playbackSuppressionReason) {
   }

   @Override
   public void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
   }

   @Override
   public void onSurfaceSizeChanged(EventTime eventTime, int width, int height) {
   }

   @Override
   public void onRepeatModeChanged(EventTime eventTime, int repeatMode) {
   }

   @Override
   public void onDrmSessionManagerError(EventTime eventTime, Exception error) {
   }

   @Override
   public void onTimelineChanged(EventTime eventTime, int reason) {
   }

   @Override
   public void onIsLoadingChanged(boolean isLoading) {
   }

   @Override
   public void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
   }

   /**
    * Left empty: the renderedFirstFrame flag is driven by STATE_READY in onPlayerStateChanged, not
    * by this callback.
    */
   @Override
   public void onRenderedFirstFrame() {
   }

   @Override
   public void onAudioAttributesChanged(EventTime eventTime, AudioAttributes audioAttributes) {
   }

   @Override
   public void onAudioDisabled(EventTime eventTime, DecoderCounters decoderCounters) {
   }

   @Override
   public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
   }

   @Override
   public void onAudioDecoderReleased(EventTime eventTime, String decoderName) {
   }

   @Override
   public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
   }

   @Override
   public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
   }

   @Override
   public void onVideoEnabled(EventTime eventTime, DecoderCounters decoderCounters) {
   }

   @Override
   public void onIsPlayingChanged(boolean isPlaying) {
   }

   @Override
   public void onUpstreamDiscarded(EventTime eventTime, MediaLoadData mediaLoadData) {
   }

   @Override
   public void onCues(List<Cue> cues) {
   }

   @Override
   public void onIsPlayingChanged(EventTime eventTime, boolean isPlaying) {
   }

   @Override
   public void onAudioTrackInitialized(EventTime eventTime, AudioSink.AudioTrackConfig audioTrackConfig) {
   }

   /**
    * State messages come only from onPlayerStateChanged above; this newer state callback does
    * nothing.
    */
   @Override
   public void onPlaybackStateChanged(int playbackState) {
   }

   @Override
   public void onVideoDecoderReleased(EventTime eventTime, String decoderName) {
   }

   @Override
   public void onShuffleModeChanged(EventTime eventTime, boolean shuffleModeEnabled) {
   }

   @Override
   public void onMediaItemTransition(EventTime eventTime, MediaItem mediaItem, int reason) {
   }

   @Override
   public void onVideoSizeChanged(VideoSize videoSize) {
   }

   @Override
   public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
   }

   @Override
   public void onAvailableCommandsChanged(Player.Commands availableCommands) {
   }

   @Override
   public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
   }

   @Override
   public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
   }

   /**
    * The analytics form of the error callback does nothing; error messages come from the
    * Player.Listener form near the top.
    */
   @Override
   public void onPlayerError(EventTime eventTime, PlaybackException error) {
   }

   @Override
   public void onTimelineChanged(Timeline timeline, int reason) {
   }

   @Override
   public void onVolumeChanged(float volume) {
   }

   @Override
   public void onDrmKeysLoaded(EventTime eventTime) {
   }

   @Override
   public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
   }

   @Override
   public void onDrmKeysRestored(EventTime eventTime) {
   }

   @Override
   public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
   }

   @Override
   public void onPositionDiscontinuity(EventTime eventTime, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
   }

   /**
    * Timed metadata is ignored here as well, so the METADATA code is sent only for playback
    * errors.
    */
   @Override
   public void onMetadata(EventTime eventTime, Metadata metadata) {
   }

   @Override
   public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
   }

   @Override
   public void onAudioTrackReleased(EventTime eventTime, AudioSink.AudioTrackConfig audioTrackConfig) {
   }

   @Override
   public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
   }

   @Override
   public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
   }

   @Override
   public void onSkipSilenceEnabledChanged(EventTime eventTime, boolean skipSilenceEnabled) {
   }

   @Override
   public void onPlayWhenReadyChanged(EventTime eventTime, boolean playWhenReady, int reason) {
   }

   @Override
   public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
   }

   @Override
   public void onMediaItemTransition(MediaItem mediaItem, int reason) {
   }

   @Override
   public void onDrmSessionAcquired(EventTime eventTime, int state) {
   }

   @Override
   public void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
   }

   @Override
   public void onDrmKeysRemoved(EventTime eventTime) {
   }

   @Override
   public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
   }

   @Override
   public void onTracksChanged(Tracks tracks) {
   }

   @Override
   public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
   }

   @Override
   public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
   }

   @Override
   public void onDrmSessionReleased(EventTime eventTime) {
   }

   @Override
   public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
   }

   @Override
   public void onCues(CueGroup cueGroup) {
   }

   @Override
   public void onSurfaceSizeChanged(int width, int height) {
   }

   @Override
   public void onVolumeChanged(EventTime eventTime, float volume) {
   }

}
