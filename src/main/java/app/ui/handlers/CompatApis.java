/*
 * Gathers one-line wrappers around platform calls for receivers, audio focus, notification
 * channels, color spaces, vibration, canvas clipping, network requests and seek bars. Callers pass
 * only their own objects, and each fixed argument is set here. No wrapper holds state; each
 * returns the platform result unchanged, or nothing.
 */
package app.ui.handlers;

import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.Path;
import android.media.AudioFocusRequest;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.VibrationEffect;

import com.raldevan.app.ui.MainActivity;
import com.sdk.network.NetworkRequestCallback;
import com.sdk.receiver.BroadcastReceiverProxy;

import android.widget.SeekBar;

// Receiver flags: 4 is RECEIVER_NOT_EXPORTED, 2 is RECEIVER_EXPORTED.
public abstract class CompatApis {
   public static AudioFocusRequest.Builder enableDelayedFocusGain(AudioFocusRequest.Builder builder) {
      return builder.setAcceptsDelayedFocusGain(true);
   }

   public static void registerNotExportedReceiver(Context context, MainTabReceiver receiver, IntentFilter filter) {
      context.registerReceiver(receiver, filter, 4);
   }

   public static NotificationChannel createAppDownloadChannel() {
      // Importance 3 is NotificationManager.IMPORTANCE_DEFAULT, and the channel id and name are
      // fixed strings, so every call describes the same channel.
      return new NotificationChannel("111111", "channel_appdownloader", 3);
   }

   public static Intent registerProxyReceiver(Context context, BroadcastReceiverProxy proxy, IntentFilter filter) {
      return context.registerReceiver(proxy, filter, 2);
   }

   public static Intent registerProxyReceiverWithPermission(Context context, BroadcastReceiverProxy proxy, IntentFilter filter, String permission, Handler handler) {
      // Broadcasts reach the receiver only from senders holding the given permission, and
      // onReceive runs on the given handler's thread.
      return context.registerReceiver(proxy, filter, permission, handler, 2);
   }

   public static ColorSpace getSrgbColorSpace() {
      return ColorSpace.get(ColorSpace.Named.SRGB);
   }

   public static AudioFocusRequest.Builder newAudioFocusRequestBuilder() {
      // Focus type 2 is AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, a short-lived focus request.
      return new AudioFocusRequest.Builder(2);
   }

   public static AudioFocusRequest.Builder enableWillPauseWhenDucked(AudioFocusRequest.Builder builder) {
      return builder.setWillPauseWhenDucked(true);
   }

   public static VibrationEffect createOneShotVibration(long duration) {
      // Amplitude -1 is VibrationEffect.DEFAULT_AMPLITUDE, so only the duration in milliseconds
      // varies between calls.
      return VibrationEffect.createOneShot(duration, -1);
   }

   public static void hideChannelBadge(NotificationChannel channel) {
      channel.setShowBadge(false);
   }

   public static void registerReceiverNotExported(Context context, MainTabReceiver receiver, IntentFilter filter) {
      context.registerReceiver(receiver, filter, 4);
   }

   public static void registerReceiverExported(Context context, android.content.BroadcastReceiver receiver, IntentFilter filter) {
      context.registerReceiver(receiver, filter, 2);
   }

   public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
      // This only sets a preference that is read at decode time, so it has an effect only if these
      // options are passed to the decode call.
      options.inPreferredColorSpace = colorSpace;
   }

   public static void clipOutPath(Canvas canvas, Path path) {
      canvas.clipOutPath(path);
   }

   public static void requestNetworkWithTimeout(ConnectivityManager manager, NetworkRequest request, NetworkRequestCallback callback) {
      // The callback's onUnavailable fires if no network matching the request appears within 5,000
      // milliseconds.
      manager.requestNetwork(request, callback, 5_000);
   }

   public static void registerMainReceiver(MainActivity activity, ActionBroadcastReceiver receiver, IntentFilter filter) {
      activity.registerReceiver(receiver, filter, 4);
   }

   public static void resetMinProgress(SeekBar controller) {
      // This pins the bar's lower bound to zero, so progress runs from 0 up to the bar's max.
      controller.setMin(0);
   }
}
