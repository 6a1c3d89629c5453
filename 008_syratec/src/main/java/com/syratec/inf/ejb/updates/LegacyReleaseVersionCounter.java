package com.syratec.inf.ejb.updates;

import com.syratec.inf.ejb.Release;

/**
 * This is class-decorator for UpdaterManager to remain-support manager
 * workflow completely
 */
public class LegacyReleaseVersionCounter extends ReleaseVersionCounter{
    protected LegacyReleaseVersionCounter(LegacyReleaseVersionCounter other){
        super(other);
    }

    public LegacyReleaseVersionCounter(int legacyVersion){
        // Legacy updaters carry a single version number, always stored at index 0.
        this.releaseVersions[0] = legacyVersion; //legacy data keeps in 0 idx
    }

    @Override
    public int getVersion(int idxRelease) {
        return this.releaseVersions[0];
    }

    public int[] getVersions(final Release release) {
        //legacy always use fixed zero-based idx;
        int [] res = new int[1];
        res[0] = releaseVersions[0];
        return res;
    }

    @Override
    public LegacyReleaseVersionCounter clone() {
        return new LegacyReleaseVersionCounter(this);
    }
}
