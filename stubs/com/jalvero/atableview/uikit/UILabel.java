// Stand-in for the table-view widget library (com.jalvero.atableview), which no registry serves.
package com.jalvero.atableview.uikit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text label of a table cell; also usable from layout files.
 */
public class UILabel extends TextView {

    public UILabel(Context context) {
        super(context);
    }

    public UILabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
