/*
 * A ContextWrapper over the application context that keeps the objects handed to its constructor
 * in final fields. It also has a shared static a_2 whose field a is set to
 * FallbackOptions.DEFAULT_OPTIONS. The value returned by a() comes from a LazyDiskCacheHolder
 * built around the q_2 argument.
 */
package com.bumptech.glide;

import app.mall.LazyDiskCacheHolder;

import M2.q_2;

import release.ReleaseDelegate;

import cache.DiskCacheLock;

import app.remote.DeviceCompat;

import options.FallbackOptions;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.List;

public final class e_2 extends ContextWrapper {
  public static final a_2 k;
  public P2.g_2 j;
  public final DiskCacheLock a;
  public final DeviceCompat c;
  public final v4.e_2 d;
  public final List e;
  public final g0.e_2 f;
  public final z2.k_2 g;
  public final ReleaseDelegate h;
  public final int i;
  public final LazyDiskCacheHolder b;

  static {
    a_2 options = new a_2();
    options.a = FallbackOptions.DEFAULT_OPTIONS;
    k = options;
  }

  public e_2(Context context, DiskCacheLock engine, q_2 components, DeviceCompat imageViewTargetFactory, v4.e_2 decoderRegistry, g0.e_2 transcoderRegistry, List modules, z2.k_2 diskCache, ReleaseDelegate lifecycleRegistry) {
    // Wraps the application context rather than the one passed in, so a shorter-lived context is
    // not kept.
    super(context.getApplicationContext());
    this.a = engine;
    this.c = imageViewTargetFactory;
    this.d = decoderRegistry;
    this.e = modules;
    this.f = transcoderRegistry;
    this.g = diskCache;
    this.h = lifecycleRegistry;
    // Fixed at 4 whatever the arguments are.
    this.i = 4;
    this.b = new LazyDiskCacheHolder(components);
  }

  public final h a() {
    // Casts whatever the holder returns to h, so any other type throws ClassCastException.
    return (h) this.b.get();
  }
}
