/*
 * Splits the dotted name into a type and an entry and asks Resources for the id.
 */
package com.pelnefen.game.base.util;

import android.content.Context;

/**
 * Finds a resource id by its "R.type.name" name in the app's resources package.
 */
public class MResource {
    private static final String PACKAGE = "com.td.sdktest";

    public static int getIdByName(Context context, String name) {
        String[] parts = name.split("\\.");
        // "R.drawable.icon" becomes getIdentifier("icon", "drawable", PACKAGE). A name with fewer
        // than three dot parts throws, and an unknown name returns 0.
        return context.getResources().getIdentifier(parts[2], parts[1], PACKAGE);
    }
}
