/*
 * Loads the per-channel switch list from the MTA custom property MARKET_AUDIT and answers whether
 * the running build is an audit version. Init must run first with an activity: it records whether
 * the property was absent and parses the JSON list. IsAuditVersion then finds the entry for the
 * manifest's channel_id and checks the app's version name against it. An absent property counts as
 * audit.
 */
package com.tallator.mta;

import android.app.Activity;
import android.util.Log;

import com.tallator.utils.UtilSystem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class AdwSwitchListEntity {

    /**
     * Created lazily by GetInstance on its first call and reused afterwards.
     */
    private static AdwSwitchListEntity instance;
    private Activity mActivity;

    public List<AdwSwitchEntity> listSwitchEntity;
    /**
     * True when MARKET_AUDIT was null at Init. IsAuditVersion then returns true without consulting
     * any list, and listSwitchEntity stays unset.
     */
    private boolean isFirstStart = false;

    public static AdwSwitchListEntity GetInstance() {
        if (instance == null) {
            instance = new AdwSwitchListEntity();
        }
        return instance;
    }

    public void Init(final Activity activity) {
        this.mActivity = activity;
        final String market_audit = MyMTA.getCustomProperty("MARKET_AUDIT");
        if (market_audit == null) {
            this.isFirstStart = true;
            Log.i("Unity", "MARKET_AUDIT : null");
        }
        else {
            this.isFirstStart = false;
            Log.i("Unity", "MARKET_AUDIT : " + market_audit);
            final Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<AdwSwitchEntity> type, so
            // Gson builds AdwSwitchEntity objects rather than maps.
            this.listSwitchEntity = gson.fromJson(market_audit, new TypeToken<List<AdwSwitchEntity>>() {}.getType());
            // An empty or JSON null value parses to no list: no channel is listed.
            if (this.listSwitchEntity == null) {
                this.listSwitchEntity = new ArrayList<>();
            }
            // Logs each channel with its audit versions. For example, a channel "a" listing 1.0
            // and 1.1 logs "a : 1.0 ; 1.1 ; ".
            for (final AdwSwitchEntity entity : this.listSwitchEntity) {
                if (entity == null) {
                    continue;
                }
                String str = "";
                // an entry may come without vers_audit
                if (entity.vers_audit != null) {
                    for (final String s : entity.vers_audit) {
                        str = str + s + " ; ";
                    }
                }
                Log.i("Unity", entity.channelId + " : " + str);
            }
        }
    }

    public boolean IsAuditVersion() {
        if (this.isFirstStart) {
            return true;
        }
        // The channel comes from the manifest on every call, not from Init, so it always reflects
        // the installed build.
        final String chanelId = UtilSystem.getApplicationMetaData(this.mActivity.getApplication(), "channel_id");
        Log.i("Unity", "IsAuditVersion chanelId : " + chanelId);
        final AdwSwitchEntity gameEntity = this.GetSwitchEntity(chanelId);
        if (gameEntity != null) {
            final String versionName = CommonUtil.getAppVersionName(this.mActivity);
            Log.i("Unity", "IsAuditVersion Android VersionName : " + versionName);
            // Compares against the exact version name string, so "1.0" and "1.0.0" are different
            // versions.
            return gameEntity.IsAuditVersion(versionName);
        }
        // A channel with no entry in the list is never treated as an audit version.
        return false;
    }


    /**
     * Only called after Init has parsed a list. Null entries are skipped, a null channel (no
     * channel_id meta-data) matches none, and the first matching channelId wins, so later
     * duplicates are ignored.
     */
    AdwSwitchEntity GetSwitchEntity(final String chanelId) {
        for (final AdwSwitchEntity entity : this.listSwitchEntity) {
            if (entity == null || chanelId == null) {
                continue;
            }
            if (chanelId.equals(entity.channelId)) {
                return entity;
            }
        }
        return null;
    }
}
