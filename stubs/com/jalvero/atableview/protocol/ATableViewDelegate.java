// Stand-in for the table-view widget library (com.jalvero.atableview), which no registry serves.
package com.jalvero.atableview.protocol;

import android.view.ViewGroup;

import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.view.ATableView;

/**
 * Receives row taps from a table and sets its row and footer heights (in dp).
 */
public class ATableViewDelegate {

    public void didSelectRowAtIndexPath(ATableView tableView, NSIndexPath indexPath) {
    }

    /**
     * Row height in dp; WRAP_CONTENT (the default) lets the cell size itself.
     */
    public int heightForRowAtIndexPath(ATableView tableView, NSIndexPath indexPath) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Height in dp of the blank space below a section; 0 (the default) adds none.
     */
    public int heightForFooterInSection(ATableView tableView, int section) {
        return 0;
    }
}
