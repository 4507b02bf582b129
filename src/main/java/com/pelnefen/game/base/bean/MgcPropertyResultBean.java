/*
 * Result of the user property call; Gson fills tt_property from the response's data object.
 */
package com.pelnefen.game.base.bean;

public class MgcPropertyResultBean {
    private int tt_property;

    public int getTtProperty() {
        return tt_property;
    }
}
