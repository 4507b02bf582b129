/*
 * Holds one channel's version switches, filled from JSON by Gson. A version listed in vers_ad_off
 * or vers_games_off turns ads or more-games off, and a version in vers_audit marks an audit build.
 * A null list switches nothing off and marks no version as audit.
 */
package com.tallator.mta;

import java.util.List;

public class AdwSwitchEntity
{
    public String channelId;
    public List<String> vers_ad_off;
    public List<String> vers_games_off;
    public List<String> vers_audit;

    public AdwSwitchEntity() {
        this.channelId = "";
        this.vers_ad_off = null;
        this.vers_games_off = null;
        this.vers_audit = null;
    }

    public boolean IsShowAD(final String ver) {
        return this.vers_ad_off == null || (!this.vers_ad_off.contains(ver));
    }

    public boolean IsShowMoreGame(final String ver) {
        return this.vers_games_off == null || (!this.vers_games_off.contains(ver));
    }

    public boolean IsAuditVersion(final String ver) {
        return this.vers_audit != null && this.vers_audit.contains(ver);
    }
}
