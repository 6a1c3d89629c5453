package com.syratec.inf.ejb.updates;

import com.syratec.inf.ejb.Release;

/**
 * Class to keep track of updates which are applicable to a certain release range.
 */
public class ReleaseVersionCounter {
    //Versions keep track of number of updates which are applied to specific release range
    protected int [] releaseVersions;

    public ReleaseVersionCounter() {
        // One slot per Release ordinal, so indexes run from 0 to Release.MAX inclusive; each
        // starts at that release's baseVersion.
        releaseVersions = new int[Release.MAX.ordinal()+1];
        //initialize all version to base settings
        for (int i = 0; i <= Release.MAX.ordinal(); i++ )
            releaseVersions[i] = Release.byIndex(i).baseVersion;
    }

    //increments the versions of all releases in the given range
    private void updateVersions(int releaseSince, int releaseTo) {
        // Both ends are inclusive; if releaseSince is past releaseTo nothing changes, and an index
        // outside the array throws.
        for (int i = releaseSince; i <= releaseTo; i++)
            releaseVersions[i]++;
    }

    public void updateVersions(Release releaseSince, Release releaseTo) {
        updateVersions(releaseSince.ordinal(), releaseTo.ordinal());
    }

    @Override
    public String toString() {
        // Only releases from R72 to MAX are printed, for example "R72:3 R73:5 ".
        return toString(Release.R72, Release.MAX);
    }

    public String toString(Release firstRelease, Release lastRelease) {
        StringBuilder buf = new StringBuilder();
        for (int i = firstRelease.ordinal(); i <= lastRelease.ordinal(); i++) {
            buf.append(Release.values()[i].name());
            buf.append(":");
            buf.append(releaseVersions[i]);
            buf.append(" ");
        }
        return buf.toString();
    }

    @Override
    public ReleaseVersionCounter clone() {
        // Deep copy through the copy constructor, so updating the clone leaves this counter's
        // versions untouched.
        return new ReleaseVersionCounter(this);
    }

    protected ReleaseVersionCounter(ReleaseVersionCounter v) {
        releaseVersions = new int[v.releaseVersions.length];
        for (int i = 0; i < releaseVersions.length; i++){
            releaseVersions[i] = v.releaseVersions[i];
        }
    }

    /**
     * getCurrentVersion reads the slot for this release, which defaults to MAX.
     */
    protected Release maxRelease = Release.MAX;

    public int getCurrentVersion() {
        return getVersion(maxRelease);
    }

    public int getVersion(Release release) {
        return getVersion(release.ordinal());
    }

    //get current version for release
    public int getVersion(int index) {
        return releaseVersions[index];
    }

    //get current versions from release to maxRelease
    public int[] getVersions(Release release, Release maxRelease) {
        int r = release.ordinal();
        // Count of releases in the inclusive range; for ordinals 3 to 5 it is 3, and it falls to 0
        // or less when the order is reversed.
        int n = maxRelease.ordinal() - r + 1;
        if (n <= 0)
            return new int[0];
        int [] res = new int[n];
        for (int i=r; i<=maxRelease.ordinal(); i++) {
            res[i - r] = releaseVersions[i];
        }
        return res;
    }
}
