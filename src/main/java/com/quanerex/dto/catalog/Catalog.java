/*
 * Tracks the year and version choices for a catalog lookup: the attributes available, the
 * combinations currently selected and the ones last used. setAttributeCombinations derives the
 * selected year and version from a set of combinations. cleanVersions drops all version state.
 * isCatalogRequestNeed compares the selections with the used values. Callers record the used year
 * and version after a request, so the check stays false until a selection changes.
 */
package com.quanerex.dto.catalog;

import com.quanerex.dto.generic.Attribute;
import com.quanerex.dto.generic.AttributeCombination;

import java.io.Serializable;
import java.util.Set;

public class Catalog implements Serializable {

    private Attribute mVersionsAvailable;
    private Attribute mYearsAvailable;

    private AttributeCombination mSelectedYear;
    private AttributeCombination mSelectedVersion;
    private Set<AttributeCombination> mAttributeCombinations;

    private AttributeCombination mUsedVersion;
    private AttributeCombination mUsedYear;

    public Attribute getVersionsAvailable() {
        return mVersionsAvailable;
    }

    public void setVersionsAvailable(Attribute mVersionsAvailable) {
        this.mVersionsAvailable = mVersionsAvailable;
    }

    public Attribute getYearsAvailable() {
        return mYearsAvailable;
    }

    public void setYearsAvailable(Attribute mYearsAvailable) {
        this.mYearsAvailable = mYearsAvailable;
    }

    public AttributeCombination getSelectedYear() {
        return mSelectedYear;
    }

    public void setSelectedYear(AttributeCombination selectedYear) {
        this.mSelectedYear = selectedYear;
    }

    public AttributeCombination getSelectedVersion() {
        return mSelectedVersion;
    }

    public void setSelectedVersion(AttributeCombination selectedVersion) {
        this.mSelectedVersion = selectedVersion;
    }

    public Set<AttributeCombination> getAttributeCombinations() {
        return mAttributeCombinations;
    }

    /**
     * A null set throws NullPointerException in the loop. When the set holds several year or
     * version entries, the last one iterated wins. Iteration order depends on the Set
     * implementation. Selections already held are not cleared when the new set has no year or
     * version.
     */
    public void setAttributeCombinations(Set<AttributeCombination> attributeCombinations) {
        this.mAttributeCombinations = attributeCombinations;

        for (AttributeCombination attributeCombination : mAttributeCombinations) {
            if (attributeCombination.isYearAttribute()) {
                setSelectedYear(attributeCombination);
            }
            else if (attributeCombination.isVersionAttribute()) {
                setSelectedVersion(attributeCombination);
            }
        }
    }

    /**
     * Clears the selected, available and used version, then removes only the first version
     * combination found. The break right after remove keeps the for-each iterator from advancing
     * over a modified set, which fail-fast iterators such as HashSet's reject with
     * ConcurrentModificationException.
     */
    public void cleanVersions() {
        setSelectedVersion(null);
        setVersionsAvailable(null);
        setUsedVersion(null);
        for (AttributeCombination attributeCombination : mAttributeCombinations) {
            if (attributeCombination.isVersionAttribute()) {
                mAttributeCombinations.remove(attributeCombination);
                break;
            }
        }
    }

    /**
     * Uses AttributeCombination.equals, which compares id and valueId. For example, a selected
     * year with a null used year gives true; after setUsedYear with that same year it gives false,
     * unless the version differs. A null selection never triggers a request.
     */
    public boolean isCatalogRequestNeed() {
        return (mSelectedYear != null && !mSelectedYear.equals(mUsedYear))
                || (mSelectedVersion != null && !mSelectedVersion.equals(mUsedVersion));
    }

    public void setUsedVersion(AttributeCombination usedVersion) {
        this.mUsedVersion = usedVersion;
    }

    /**
     * Only the used version counts; setting a used year alone leaves this false.
     */
    public boolean wasCatalogUsed(){
        return mUsedVersion != null;
    }

    public void setUsedYear(AttributeCombination usedYear) {
        mUsedYear = usedYear;
    }
}
