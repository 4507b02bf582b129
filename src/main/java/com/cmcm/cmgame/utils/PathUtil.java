/*
 * Returns the parent directory ending in a separator: "/a/b.txt" gives "/a/", and "b.txt" gives
 * just "/".
 */
package com.cmcm.cmgame.utils;

import java.io.File;

public class PathUtil {
    /**
     * 上一级目录，以分隔符结尾
     */
    public static String getParentPath(String path) {
        String parent = new File(path).getParent();
        return parent == null ? File.separator : parent + File.separator;
    }
}
