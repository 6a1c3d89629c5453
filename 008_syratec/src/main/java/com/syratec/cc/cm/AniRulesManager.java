/*
 * Creates an AniConfTrans, an AniGroupsMgr and an AniByContact for one CallCenterService, passing
 * the parent logger name to the last two. Each component is returned through a package-private
 * accessor, and none of them is initialized here.
 */
package com.syratec.cc.cm;

import com.syratec.cc.spi.CallCenterService;

class AniRulesManager {
    private final AniConfTrans aniConfTrans;

    private final AniGroupsMgr aniGroupsMgr;
    private final AniByContact contactToAniMap;

    AniRulesManager(CallCenterService ccs, String loggerName) {
        this.aniConfTrans = new AniConfTrans(ccs);
        this.aniGroupsMgr = new AniGroupsMgr(ccs, loggerName);
        this.contactToAniMap = new AniByContact(ccs, loggerName);
    }

    AniConfTrans aniConfTrans() {
        return aniConfTrans;
    }

    AniGroupsMgr aniGroupsMgr() {
        return aniGroupsMgr;
    }

    AniByContact contactToAniMap() {
        return contactToAniMap;
    }
}
