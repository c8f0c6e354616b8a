/*
 * Lists an attribute's values in a one-section grouped table. Row 0 is a bold title, and rows 1 to
 * n show each value, with a checkmark where isAttributeSelected says so. Tapping a value row
 * stores that value for the attribute through setValue and reloads the table to move the
 * checkmark. Subclasses can change which rows count as selected, and how taps are handled, by
 * overriding the hook and the delegate.
 */
package com.quanerex.components.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.quanerex.dto.generic.Attribute;
import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.internal.ATableViewCellAccessoryView;
import com.jalvero.atableview.protocol.ATableViewDataSource;
import com.jalvero.atableview.protocol.ATableViewDelegate;
import com.jalvero.atableview.view.ATableView;
import com.jalvero.atableview.view.ATableViewCell;

import org.apache.commons.lang3.StringUtils;

public class AttributeListTableView extends AttributeTableView {

    public AttributeListTableView(Attribute attribute, Context context) {
        super(attribute, context);
    }

    @Override
    public ATableViewDataSource getDataSource() {
        return new AttributeListDataSource();
    }

    @Override
    public ATableViewDelegate getDelegate() {
        return new AttributeListDelegate();
    }

    /**
     * This is the selection hook used by cellForRowAtIndexPath, so subclasses can change which
     * rows get a checkmark without rewriting cell creation.
     */
    protected boolean isAttributeSelected(Attribute attribute) {
        return mSelectedAttributes.hasAttributeValue(attribute);
    }

    private class AttributeListDataSource extends ATableViewDataSource {

        private String getSectionTitle() {
            // Makes the first letter upper case and the rest lower case, for example "COLOR"
            // becomes "Color". The name must not be empty, because substring(0, 1) throws on an
            // empty string.
            String capitalizedTitle = getAttribute().getName().substring(0, 1).toUpperCase() + getAttribute().getName().substring(1).toLowerCase();
            return StringUtils.capitalize(capitalizedTitle);
        }

        @Override
        public int numberOfRowsInSection(ATableView tableView, int section) {
            // first row is the section title
            return getAttribute().getValues().size() + 1;
        }

        @Override
        public ATableViewCell cellForRowAtIndexPath(ATableView tableView, NSIndexPath indexPath) {
            ATableViewCell cell;
            // Title and value rows use separate identifiers, so a reused cell always comes back
            // with the styling of its own kind.
            String cellIdentifier = "DEFAULT_CELL";

            if (indexPath.getRow() == 0) {
                cell = dequeueReusableCellWithIdentifier(cellIdentifier);

                if (cell == null) {
                    // The bold 18dp style and the unselectable setting are applied only when the
                    // cell is created, because a reused title cell keeps them.
                    cell = new ATableViewCell(ATableViewCell.ATableViewCellStyle.Default, cellIdentifier, getContext());
                    cell.setSelectionStyle(ATableViewCell.ATableViewCellSelectionStyle.None);
                    cell.getTextLabel().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    cell.getTextLabel().setTypeface(null, Typeface.BOLD);
                }

                cell.getTextLabel().setText(getSectionTitle());
            } else {
                cellIdentifier = "CHECKMARK_CELL";
                cell = dequeueReusableCellWithIdentifier(cellIdentifier);

                if (cell == null) {
                    cell = new ATableViewCell(ATableViewCell.ATableViewCellStyle.Default, cellIdentifier, getContext());
                }

                // Text and accessory are set on every call, because a reused cell may still show
                // another row's value and checkmark.
                Attribute value = (Attribute) getAttribute().getValues().get(indexPath.getRow() - 1);
                cell.getTextLabel().setText(value.getName());

                // Starts from None so that a reused cell that was checked loses its checkmark when
                // its new value is not selected.
                ATableViewCellAccessoryView.ATableViewCellAccessoryType accessoryType = ATableViewCellAccessoryView.ATableViewCellAccessoryType.None;
                if (isAttributeSelected(value)) {
                    accessoryType = ATableViewCellAccessoryView.ATableViewCellAccessoryType.Checkmark;
                }

                cell.setAccessoryType(accessoryType);
            }

            return cell;
        }
    }

    private class AttributeListDelegate extends ATableViewDelegate {

        @Override
        public void didSelectRowAtIndexPath(ATableView tableView, NSIndexPath indexPath) {
            if (indexPath.getRow() > 0) {
                // Row 0 is the title and is ignored. Row r stores value index r - 1, for example
                // row 2 stores index 1, and the reload redraws the checkmarks.
                setValue((Attribute) getAttribute().getValues().get(indexPath.getRow() - 1));
                mTableView.reloadData();
            }
        }
    }

}
