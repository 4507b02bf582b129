// Stand-in for the Leto container's api callback: the container hands one to each api call and
// passes the result on to the mini game.
package com.vallavan.lib.leto.interfaces;

public interface IApiCallback {
    void onResult(String result);
}
