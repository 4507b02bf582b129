/*
 * A second empty FileProvider subclass that inherits all support-library behavior unchanged.
 */
package com.tallator.utils;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {

}
