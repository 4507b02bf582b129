/*
 * Empty FileProvider subclass; all of its behavior comes from the support library class.
 */
package com.tallator.utils;

import android.support.v4.content.FileProvider;

public class BuglyFileProvider extends FileProvider {

}
