/*
 * Generic server reply holding ret and data. Concrete subclasses fix the type argument so Gson can
 * parse each reply by its class.
 */
package com.cmcm.cmgame.gamedata;

import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;

/**
 * 游戏服务器的应答：ret.code 为 0 时成功，data 为内容
 */
public class GameDataResponse<T> {
    private Ret ret;
    private T data;

    public boolean isSuccess() {
        // Success needs ret to be present, code to be 0 and data to be non-null. Code 0 with no
        // data still counts as failure.
        return ret != null && ret.code == 0 && data != null;
    }

    public Ret getRet() {
        // Never returns null: a missing ret comes back as a new Ret with code -1.
        return ret == null ? new Ret() : ret;
    }

    public T getData() {
        return data;
    }

    public static class Ret {
        /**
         * Starts at -1, so a Ret created without a code never counts as success.
         */
        private int code = -1;
        private String msg;

        public int getCode() {
            return code;
        }
    }

    public static class GameInfoResponse extends GameDataResponse<CmGameSdkInfo> {
    }

    public static class GameClassifyResponse extends GameDataResponse<CmGameClassifyTabsInfo> {
    }

    public static class LoginResponse extends GameDataResponse<LoginResponse.Account> {
        public static class Account {
            private long uid;
            private String token;

            public long getUid() {
                return uid;
            }

            public String getToken() {
                return token;
            }
        }
    }
}
