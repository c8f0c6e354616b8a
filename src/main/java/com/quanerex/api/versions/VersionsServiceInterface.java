/*
 * Version-check callbacks: success carries a status and rules version, failure carries nothing.
 */
package com.quanerex.api.versions;

public interface VersionsServiceInterface {

    void onVersionsServiceSuccess(VersionStatus status, int rulesVersion);

    void onVersionsServiceFailure();

    enum VersionStatus {
        ACTIVE,
        INACTIVE,
        UPDATABLE
    }
}
