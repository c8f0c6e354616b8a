// Stand-in for the table-view widget library (com.jalvero.atableview), which no registry serves.
package com.jalvero.atableview.protocol;

import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.view.ATableView;
import com.jalvero.atableview.view.ATableViewCell;

/**
 * Supplies a table with its sections, rows, header titles and cells.
 */
public abstract class ATableViewDataSource {

    private ATableViewCell mReusableCell;

    public abstract ATableViewCell cellForRowAtIndexPath(ATableView tableView, NSIndexPath indexPath);

    public abstract int numberOfRowsInSection(ATableView tableView, int section);

    public int numberOfSectionsInTableView(ATableView tableView) {
        return 1;
    }

    /**
     * Title shown above a section; null shows none.
     */
    public String titleForHeaderInSection(ATableView tableView, int section) {
        return null;
    }

    /**
     * The cell the table is recycling for the row being asked for, if it was made with the same
     * identifier; otherwise null and a new cell must be made.
     */
    public ATableViewCell dequeueReusableCellWithIdentifier(String identifier) {
        ATableViewCell cell = mReusableCell;
        mReusableCell = null;
        return cell != null && identifier.equals(cell.getReuseIdentifier()) ? cell : null;
    }

    /**
     * Set by the table around each cellForRowAtIndexPath call with the cell it can recycle.
     */
    public void setReusableCell(ATableViewCell cell) {
        mReusableCell = cell;
    }
}
