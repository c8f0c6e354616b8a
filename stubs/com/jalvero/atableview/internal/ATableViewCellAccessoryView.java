// Stand-in for the table-view widget library (com.jalvero.atableview), which no registry serves.
package com.jalvero.atableview.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Mark at the right end of a cell: a checkmark, a disclosure chevron, or nothing (hidden).
 */
public class ATableViewCellAccessoryView extends TextView {

    public enum ATableViewCellAccessoryType { None, DisclosureIndicator, Checkmark }

    public ATableViewCellAccessoryView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(22);
        setPadding((int) (8 * getResources().getDisplayMetrics().density), 0, 0, 0);
        setAccessoryType(ATableViewCellAccessoryType.None);
    }

    public void setAccessoryType(ATableViewCellAccessoryType type) {
        setVisibility(type == ATableViewCellAccessoryType.None ? GONE : VISIBLE);
        setText(type == ATableViewCellAccessoryType.Checkmark ? "\u2713" : "\u203A");
        setTextColor(type == ATableViewCellAccessoryType.Checkmark ? 0xFF3D6FB4 : Color.GRAY);
    }
}
