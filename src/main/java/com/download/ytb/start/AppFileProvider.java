/*
 * AndroidX FileProvider subclass that adds no behavior of its own.
 */
package com.download.ytb.start;

import androidx.core.content.FileProvider;

public class AppFileProvider extends FileProvider {
}
