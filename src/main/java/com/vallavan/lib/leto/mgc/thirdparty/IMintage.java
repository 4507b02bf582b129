/*
 * A single-method hook the host implements so that it is asked for coins.
 */
package com.vallavan.lib.leto.mgc.thirdparty;

import android.content.Context;

/**
 * 第三方发币: the host app grants coins itself and answers through the request.
 */
public interface IMintage {
    void requestMintage(Context context, MintageRequest request);
}
