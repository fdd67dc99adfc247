/*
 * Subclasses FileProvider with no added behaviour, giving it its own class name.
 */
package com.dalvonix.commandlink.provider;

import android.support.v4.content.FileProvider;

public class ImageProvider extends FileProvider {



}
