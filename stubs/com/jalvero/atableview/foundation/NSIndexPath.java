// Stand-in for the table-view widget library (com.jalvero.atableview), which no registry serves.
package com.jalvero.atableview.foundation;

/**
 * Position of a row in a table: its section and its row within that section.
 */
public class NSIndexPath {

    private final int mSection;
    private final int mRow;

    public NSIndexPath(int section, int row) {
        mSection = section;
        mRow = row;
    }

    public int getSection() {
        return mSection;
    }

    public int getRow() {
        return mRow;
    }

    /**
     * Section and row, e.g. "[1, 3]", so the same position always gives the same text.
     */
    @Override
    public String toString() {
        return "[" + mSection + ", " + mRow + "]";
    }
}
