/*
 * Empty FileProvider subclass that inherits all of its behaviour unchanged.
 */
package com.brarano.TinyHouse.Decoration;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
