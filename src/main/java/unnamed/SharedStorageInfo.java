/*
 * Immutable value holding shared-storage settings, with a constructor that rejects null
 * references, field-wise equals, hashCode and a labelled toString. Every field is final and set
 * once in the constructor. equals compares all eleven fields; hashCode uses all but clientFlags.
 */
package unnamed;

import java.util.Objects;

public final class SharedStorageInfo {
    public final boolean shouldUseSharedStorage;
    public final vy1 enabledBackings;
    public final aq5 secret;
    public final String dirPath;
    public final String gmsCoreDirPath;
    public final vy1 includeStaticConfigPackages;
    public final vy1 excludeStaticConfigPackages;
    public final boolean hasStorageInfoFromGms;
    public final boolean allowEmptySnapshotToken;
    public final boolean enableCommitV2Api;
    public final q27 clientFlags;

    public SharedStorageInfo(boolean shouldUseSharedStorage, vy1 enabledBackings, aq5 secret, String dirPath, String gmsCoreDirPath, vy1 includeStaticConfigPackages, vy1 excludeStaticConfigPackages, boolean hasStorageInfoFromGms, boolean allowEmptySnapshotToken, boolean enableCommitV2Api, q27 clientFlags) {
        // getClass() on each reference argument throws NullPointerException for null, so the seven
        // object fields are never null; the booleans need no check.
        enabledBackings.getClass();
        secret.getClass();
        dirPath.getClass();
        gmsCoreDirPath.getClass();
        includeStaticConfigPackages.getClass();
        excludeStaticConfigPackages.getClass();
        clientFlags.getClass();
        this.shouldUseSharedStorage = shouldUseSharedStorage;
        this.enabledBackings = enabledBackings;
        this.secret = secret;
        this.dirPath = dirPath;
        this.gmsCoreDirPath = gmsCoreDirPath;
        this.includeStaticConfigPackages = includeStaticConfigPackages;
        this.excludeStaticConfigPackages = excludeStaticConfigPackages;
        this.hasStorageInfoFromGms = hasStorageInfoFromGms;
        this.allowEmptySnapshotToken = allowEmptySnapshotToken;
        this.enableCommitV2Api = enableCommitV2Api;
        this.clientFlags = clientFlags;
    }


    @Override
    public final boolean equals(Object obj) {
        // The same reference returns true at once; another type or null returns false.
        if (this != obj) {
            if (obj instanceof SharedStorageInfo) {
                SharedStorageInfo sharedStorageInfo = (SharedStorageInfo) obj;
                // Booleans compare by value, enabledBackings and the two package fields with
                // equals, and the rest through StringUtils.areEqual; the first mismatch ends the
                // chain with false.
                return this.shouldUseSharedStorage == sharedStorageInfo.shouldUseSharedStorage && this.enabledBackings.equals(sharedStorageInfo.enabledBackings) && StringUtils.areEqual(this.secret, sharedStorageInfo.secret) && StringUtils.areEqual(this.dirPath, sharedStorageInfo.dirPath) && StringUtils.areEqual(this.gmsCoreDirPath, sharedStorageInfo.gmsCoreDirPath) && this.includeStaticConfigPackages.equals(sharedStorageInfo.includeStaticConfigPackages) && this.excludeStaticConfigPackages.equals(sharedStorageInfo.excludeStaticConfigPackages) && this.hasStorageInfoFromGms == sharedStorageInfo.hasStorageInfoFromGms && this.allowEmptySnapshotToken == sharedStorageInfo.allowEmptySnapshotToken && this.enableCommitV2Api == sharedStorageInfo.enableCommitV2Api && StringUtils.areEqual(this.clientFlags, sharedStorageInfo.clientFlags);
            }
            return false;
        }
        return true;
    }


    @Override
    public final int hashCode() {
        // clientFlags is left out; every hashed field is also compared in equals, so equal objects
        // still hash alike, while instances that differ only in clientFlags get the same hash.
        return Objects.hash(this.shouldUseSharedStorage, this.enabledBackings, this.secret, this.dirPath, this.gmsCoreDirPath, this.includeStaticConfigPackages, this.excludeStaticConfigPackages, this.hasStorageInfoFromGms, this.allowEmptySnapshotToken, this.enableCommitV2Api);
    }


    @Override
    public final String toString() {
        boolean useShared = this.shouldUseSharedStorage;
        String backings = String.valueOf(this.enabledBackings);
        String secretText = String.valueOf(this.secret);
        String dir = this.dirPath;
        String gmsDir = this.gmsCoreDirPath;
        String includes = String.valueOf(this.includeStaticConfigPackages);
        String excludes = String.valueOf(this.excludeStaticConfigPackages);
        boolean hasGmsInfo = this.hasStorageInfoFromGms;
        boolean allowEmptyToken = this.allowEmptySnapshotToken;
        boolean commitV2 = this.enableCommitV2Api;
        String flags = String.valueOf(this.clientFlags);
        // The fixed 59 and 14 plus the part lengths only set the builder's starting capacity;
        // StringBuilder grows when the appended text is longer, so the output does not depend on
        // this sum.
        int length = backings.length() + 59;
        int useSharedLength = String.valueOf(useShared).length();
        int secretLength = String.valueOf(secretText).length();
        // dir and gmsDir can be measured directly because the constructor rejected null paths.
        int dirLength = dir.length();
        int gmsDirLength = gmsDir.length();
        int includesLength = includes.length();
        int excludesLength = excludes.length();
        int hasGmsInfoLength = String.valueOf(hasGmsInfo).length();
        int allowEmptyTokenLength = String.valueOf(allowEmptyToken).length();
        int commitV2Length = String.valueOf(commitV2).length();
        int flagsLength = flags.length();
        StringBuilder sb = new StringBuilder(flagsLength + commitV2Length + allowEmptyTokenLength + hasGmsInfoLength + excludesLength + includesLength + gmsDirLength + dirLength + secretLength + useSharedLength + length + 14);
        // Produces SharedStorageInfo(shouldUseSharedStorage=true, enabledBackings=..., ...) with
        // the fields in declaration order and each object field written through String.valueOf.
        sb.append("SharedStorageInfo(shouldUseSharedStorage=");
        sb.append(useShared);
        sb.append(", enabledBackings=");
        sb.append(backings);
        sb.append(", secret=");
        sb.append(secretText);
        sb.append(", dirPath=");
        sb.append(dir);
        sb.append(", gmsCoreDirPath=");
        sb.append(gmsDir);
        sb.append(", includeStaticConfigPackages=");
        sb.append(includes);
        sb.append(", excludeStaticConfigPackages=");
        sb.append(excludes);
        sb.append(", hasStorageInfoFromGms=");
        sb.append(hasGmsInfo);
        sb.append(", allowEmptySnapshotToken=");
        sb.append(allowEmptyToken);
        sb.append(", enableCommitV2Api=");
        sb.append(commitV2);
        sb.append(", clientFlags=");
        sb.append(flags);
        sb.append(")");
        return sb.toString();
    }
}
