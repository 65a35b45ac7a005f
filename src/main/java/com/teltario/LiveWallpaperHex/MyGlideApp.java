/*
 * Empty subclass of Glide's AppGlideModule, adding no configuration of its own.
 */
package com.teltario.LiveWallpaperHex;

import com.bumptech.glide.module.AppGlideModule;

public class MyGlideApp extends AppGlideModule {
}
