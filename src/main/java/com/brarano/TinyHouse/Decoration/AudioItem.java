package com.brarano.TinyHouse.Decoration;

import android.os.Parcelable;

/**
 * An audio item handed between the audio service and the screens inside an intent.
 */
public interface AudioItem extends Parcelable {
}
