/*
 * Empty subclass of AndroidX FileProvider that inherits all of its behavior unchanged.
 */
package com.teltario.LiveWallpaperHex;

import androidx.core.content.FileProvider;

public class myFProvider extends FileProvider {

}
