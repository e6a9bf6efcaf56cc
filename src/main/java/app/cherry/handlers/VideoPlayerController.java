package app.cherry.handlers;

import android.content.Context;
import android.os.Handler;

import androidx.media3.decoder.ffmpeg.FfmpegLibrary;
import androidx.media3.ui.PlayerView;

import c1.b1_2;
import c1.e1_2;
import c1.g0_2;
import c1.i0_2;
import c1.j1_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import m5.x0_2;

import n1.z0_2;

import v0.a1_2;
import v0.c1_2;
import v0.f0_2;
import v0.f1_2;
import v0.h0_2;
import v0.k0_2;
import v0.l0_2;
import v0.m0_2;
import v0.n0_2;
import v0.o0_2;
import v0.p0_2;
import v0.q0_2;

/**
 * Forwards player state and metadata changes to handler as the message codes below. Callbacks with
 * empty bodies ignore their events.
 */
public final class VideoPlayerController implements o0_2, d1.b {
   // message codes sent to the handler
   private static final int VIDEO_MSG_CODE_STARTED = 61697;
   private static final int VIDEO_MSG_CODE_LOADING = 61698;
   private static final int VIDEO_MSG_CODE_PLAYING = 61699;
   private static final int VIDEO_MSG_CODE_METADATA = 61700;
   private static final int VIDEO_MSG_CODE_SEEKED = 61701;
   private static final int VIDEO_MSG_CODE_ENDED = 61703;

   public g0_2 player;
   public final PlayerView playerView;
   public final Handler handler;
   public String mediaUrl;
   public long createdTime;
   public boolean renderedFirstFrame;
   public boolean seeking;
   public final androidx.activity.b firstFrameRunnable;
   @Override
   public void w(d1.a_2 eventTime, f1_2 videoSize) {
   }

   @Override
   public void I(k0_2 mediaMetadata) {
      // The same int goes into both arg1 and arg2, so a receiver may read either one.
      handler.sendMessage(handler.obtainMessage(VIDEO_MSG_CODE_METADATA,
              mediaMetadata.j,
              mediaMetadata.j));
   }

   @Override
   public void e0(int playbackState, boolean playWhenReady) {
      // Only states 2, 3 and 4 send messages. The constructor accepts a null handler, so every
      // send is guarded.
      switch (playbackState) {
         case 2:
            if (handler == null) {
               break;
            }
            handler.sendEmptyMessage(VIDEO_MSG_CODE_LOADING);
            break;
         case 3:
            // seeking is cleared before reporting, so one seek yields exactly one SEEKED message,
            // queued ahead of PLAYING.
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
               // This is the first state-3 callback since the last loadUrl. The runnable is queued
               // first, then STARTED, then PLAYING, so STARTED goes out once per loaded URL.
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
         case 4:
            if (handler != null) {
               handler.sendEmptyMessage(VIDEO_MSG_CODE_ENDED);
            }
            break;
         default:
            break;
      }

   }

   /**
    * Replaces whatever is loaded with the single item built from url. player must be non-null:
    * after release() this throws NullPointerException on the first player call.
    */
   public void loadUrl(String url) {
      // A null URL is ignored and leaves the current media untouched.
      if(url == null)
         return;
      // Reset so that the next state-3 callback sends STARTED again.
      this.renderedFirstFrame = false;
      this.mediaUrl = url;
      v0.c0 mediaItem = v0.c0.a(url);
      x0_2 mediaItems = m5.g0_2.n(mediaItem);
      player.d0();
      ArrayList mediaSources = new ArrayList<>();
      for (int i = 0; i < mediaItems.m; i++) {
         v0.c0 item = (v0.c0) mediaItems.get(i);
         mediaSources.add(player.q.e(item));
      }
      player.d0();
      player.B(player.j0);
      player.x();
      player.H++;
      ArrayList holders = player.o;
      // drop the previous playlist and remove its entries from the shuffle order
      if (!holders.isEmpty()) {
         int removeCount = holders.size();
         // Removing from the back keeps every lower index valid while the list shrinks.
         for (int i = removeCount - 1; i >= 0; i--) {
            holders.remove(i);
         }
         z0_2 oldShuffleOrder = player.L;
         int[] oldIndices = oldShuffleOrder.b;
         int[] newIndices = new int[oldIndices.length - removeCount];
         int removed = 0;
         // Entries below removeCount point at the dropped items and are skipped, higher entries
         // shift down by removeCount, and negative entries are copied unchanged. With old [2, 0,
         // 3, 1] and removeCount 2 the result is [0, 1]. newIndices is sized on the rule that
         // exactly removeCount entries fall in that range.
         for (int i = 0; i < oldIndices.length; i++) {
            int index = oldIndices[i];
            if (index >= 0 && index < removeCount) {
               removed++;
            } else {
               int target = i - removed;
               if (index >= 0) {
                  index -= removeCount;
               }
               newIndices[target] = index;
            }
         }
         // The new generator is seeded from the old one, so a run that started from a fixed seed
         // stays repeatable.
         player.L = new z0_2(newIndices, new Random(oldShuffleOrder.a.nextLong()));
      }
      ArrayList newHolders = new ArrayList<>();
      for (int i = 0; i < mediaSources.size(); i++) {
         b1_2 holder = new b1_2((n1.a_2) mediaSources.get(i), player.p);
         newHolders.add(holder);
         // holders was emptied above, so inserting at i leaves the new entries in playlist order.
         holders.add(i, new c1.f0_2(holder.b, holder.a));
      }
      player.L = player.L.a(newHolders.size());
      j1_2 timeline = new j1_2(holders, player.L);
      boolean timelineEmpty = timeline.q();
      int windowCount = timeline.d;
      if (!timelineEmpty && -1 >= windowCount) {
         throw new v0.q_2();
      }
      int firstWindowIndex = timeline.a(player.G);
      e1_2 playbackInfo = player.I(player.j0, timeline, player.J(timeline, firstWindowIndex, -9223372036854775807L));
      int playbackState = playbackInfo.e;
      // When firstWindowIndex is valid, any state other than 1 becomes 2 if the window lies inside
      // a non-empty timeline, and 4 otherwise. State 1 is kept.
      if (firstWindowIndex != -1 && playbackState != 1) {
         if (!timeline.q() && firstWindowIndex < windowCount) {
            playbackState = 2;
         } else {
            playbackState = 4;
         }
      }
      e1_2 newPlaybackInfo = playbackInfo.g(playbackState);
      long startPosition = y0.x_2.Q(-9223372036854775807L);
      z0_2 shuffleOrder = player.L;
      player.k.q.a(17, new i0_2(newHolders, shuffleOrder, firstWindowIndex, startPosition)).b();
      player.a0(newPlaybackInfo, 0, !player.j0.b.a.equals(newPlaybackInfo.b.a) && !player.j0.a.q(), 4, player.y(newPlaybackInfo), -1, false);
      player.L();
      player.R(true);
      this.playerView.setFocusable(false);
      this.playerView.setEnabled(false);
      // Drops a first-frame runnable still queued from the previous URL, so it cannot run against
      // the new one.
      if (handler != null) {
         handler.removeCallbacks(this.firstFrameRunnable);
      }
   }

   public void pause() {
      if (this.player != null) {
         player.W();
      }
   }

   public  void seekTo(long positionMs) {
      if (this.player != null) {
         // The cast to int wraps positions above 2147483647 ms (about 24.8 days) to negative
         // values.
         int seekPos = (int)positionMs;
         // Set before the seek call so that the next state-3 callback sends SEEKED.
         this.seeking = true;
         player.k(player.v(), seekPos, false);
      }
   }

   public void release() {
      if (this.handler != null) {
         handler.removeCallbacks(this.firstFrameRunnable);
         // player is set to null under the lock, after which pause() and seekTo() do nothing.
         synchronized ( this ) {
            this.playerView.setPlayer(null);
            if ( this.player != null) {
               this.player.W();
               this.player.M();
            }
            this.player = null;
         }
      }
   }
   /**
    * The FFmpeg branch builds the player with FfmpegRendererFactory. The other branch builds it
    * with plain factories and then applies audio attributes. Both branches end by binding the
    * player to playerView.
    */
   public VideoPlayerController(Context context, PlayerView parent, Handler handler) {
      this.mediaUrl = null;
      this.renderedFirstFrame = false;
      this.seeking = false;
      this.createdTime = System.currentTimeMillis();
      this.handler = handler;
      this.playerView = parent;
      firstFrameRunnable = new androidx.activity.b(12,this);

      if(FfmpegLibrary.d()) {
         new c1.j_2();
         c1.m_2 factory = new FfmpegRendererFactory(context);
         factory.c = 2;
         c1.p_2 trackSelector = new c1.p_2(0, factory);
         c1.o_2 audioFactory = new c1.o_2(context, 2);
         c1.s_2 builder = new c1.s_2(context, trackSelector, audioFactory);
         y0.a_2.k(!builder.v);
         builder.v = true;
         player = new g0_2(builder);

      }
      else {

         c1.o_2 rendererFacotry = new c1.o_2(context, 0);
         c1.o_2 audioFactory = new c1.o_2(context, 1);
         c1.s_2 builder = new c1.s_2(context, rendererFacotry, audioFactory);
         y0.a_2.k(!builder.v);
         builder.v = true;
         player = new g0_2(builder);
         player.d0();
         if (!player.g0 ) {
            player.A.g(true);
         }
         v0.e_2 audioAttributes = new v0.e_2(2);
         this.player.d0();
         if (!player.g0 ) {
            y0.l_2 listeners = player.l;
            if (!y0.x_2.a(player.Z, audioAttributes)) {
               player.Z = audioAttributes;
               player.P(1, 3, audioAttributes);
               listeners.c(20, new a2.a_2(2, audioAttributes));
            }

            c1.d_2 audioFocusManager = player.B;
            audioFocusManager.b(audioAttributes);
            player.h.b(audioAttributes);
            boolean playWhenReady = player.D();
            int playerCommand = audioFocusManager.d(player.E(), playWhenReady);
            player.Z(playerCommand, playerCommand != -1 ? 1 : 2,playWhenReady);
            listeners.b();
         }
      }
      this.player.l.a(this);

      PlayerEventListener eventListener = new PlayerEventListener(this);
      d1.s_2 mediaAnalytics = player.r;
      mediaAnalytics.o.a(eventListener);
      player.R(true);
      this.playerView.setPlayer(this.player);
   }
   @Override
   public void onRepeatModeChanged(int repeatMode) {
   }

   @Override
   public void h0(d1.a_2 eventTime, l0_2 trackGroups) {
   }

   @Override
   public void t0(d1.a_2 eventTime, h0_2 trackSelectionParameters) {
   }

   @Override
   public void c0(q0_2 trackSelections, a1.l_2 trackSelectionArray) {
   }

   @Override
   public void d(d1.a_2 eventTime, int playbackState) {
   }

   @Override
   public void A(k0_2 mediaMetadata) {
   }

   @Override
   public void B(d1.a_2 eventTime) {
   }

   @Override
   public void C(c1_2 value) {
   }

   @Override
   public void D(d1.a_2 eventTime, boolean enabled) {
   }

   @Override
   public void E(d1.a_2 eventTime, c1.f_2 value) {
   }

   @Override
   public void F(d1.a_2 eventTime, n1.w_2 value, IOException error) {
   }

   @Override
   public void G(d1.a_2 eventTime, int value) {
   }

   @Override
   public void H(d1.a_2 eventTime, v0.p_2 format) {
   }

   @Override
   public void J(d1.a_2 eventTime, int first, int second) {
   }

   @Override
   public void K(d1.a_2 eventTime, int value) {
   }

   @Override
   public void L(d1.a_2 eventTime, Exception error) {
   }

   @Override
   public void M(d1.a_2 eventTime, int value) {
   }

   @Override
   public void N(boolean enabled) {
   }

   @Override
   public void O(d1.a_2 eventTime, n1.w_2 value) {
   }

   @Override
   public void P() {
   }

   @Override
   public void Q(d1.a_2 eventTime, v0.e_2 audioAttributes) {
   }

   @Override
   public void R(d1.a_2 eventTime) {
   }

   @Override
   public void S(int reason, p0_2 oldPosition, p0_2 newPosition) {
   }

   @Override
   public void T(d1.a_2 eventTime, String value) {
   }

   @Override
   public void U(d1.a_2 eventTime, Object value) {
   }

   @Override
   public void V(n0_2 value) {
   }

   @Override
   public void W(d1.a_2 eventTime) {
   }

   @Override
   public void X(boolean enabled) {
   }

   @Override
   public void Y(d1.a_2 eventTime, n1.w_2 value) {
   }

   @Override
   public void Z(List values) {
   }

   @Override
   public void a(d1.a_2 eventTime, boolean enabled) {
   }

   @Override
   public void a0(d1.a_2 eventTime, e1.x_2 value) {
   }

   @Override
   public void b(int value) {
   }

   @Override
   public void b0(d1.a_2 eventTime, String value) {
   }

   @Override
   public void c(d1.a_2 eventTime, boolean enabled) {
   }

   @Override
   public void d0(d1.a_2 eventTime, int value) {
   }

   @Override
   public void e(f1_2 videoSize) {
   }

   @Override
   public void f(int value) {
   }

   @Override
   public void f0(f0_2 value) {
   }

   @Override
   public void g(d1.a_2 eventTime, int value, long first, long second) {
   }

   @Override
   public void g0(int value, boolean enabled) {
   }

   @Override
   public void h(d1.a_2 eventTime, k0_2 mediaMetadata) {
   }

   @Override
   public void i(int value) {
   }

   @Override
   public void i0(float value) {
   }

   @Override
   public void j(d1.a_2 eventTime) {
   }

   @Override
   public void j0(d1.a_2 eventTime, String value) {
   }

   @Override
   public void k(d1.a_2 eventTime) {
   }

   @Override
   public void k0(d1.a_2 eventTime, String value) {
   }

   @Override
   public void l(int reason, d1.a_2 eventTime, p0_2 oldPosition, p0_2 newPosition) {
   }

   @Override
   public void l0(d1.a_2 eventTime, c1_2 value) {
   }

   @Override
   public void m(a1_2 value) {
   }

   @Override
   public void m0(d1.a_2 eventTime, e1.x_2 value) {
   }

   @Override
   public void n(v0.e_2 audioAttributes) {
   }

   @Override
   public void n0(int value, long time, d1.a_2 eventTime) {
   }

   @Override
   public void o(d1.a_2 eventTime, boolean enabled) {
   }

   @Override
   public void o0(d1.a_2 eventTime, boolean enabled, int value) {
   }

   @Override
   public void p(d1.a_2 eventTime, int value) {
   }

   @Override
   public void p0(v0.c0 mediaItem, int reason) {
   }

   @Override
   public void q(d1.a_2 eventTime, int value) {
   }

   @Override
   public void q0(d1.a_2 eventTime, v0.p_2 format) {
   }

   @Override
   public void r(d1.a_2 eventTime) {
   }

   @Override
   public void r0(m0_2 value) {
   }

   @Override
   public void s(l0_2 trackGroups) {
   }

   @Override
   public void s0(boolean enabled) {
   }

   @Override
   public void t(h0_2 trackSelectionParameters) {
   }

   @Override
   public void u(d1.a_2 eventTime) {
   }

   @Override
   public void v(boolean enabled) {
   }

   @Override
   public void x(x0.c_2 value) {
   }

   @Override
   public void y(int width, int height) {
   }

   @Override
   public void z(d1.a_2 eventTime, float value) {
   }

}
