/*
 * Joins several child adapters into one list, each child optionally preceded by a header row built
 * from its section name. Sections are walked in the order they were added; for each one the
 * position is compared to the child's count plus one for a header, then reduced by that size
 * before moving on, which gives getItem, getItemViewType, isEnabled and getView the same position
 * mapping. A section whose name is empty has no header row. View types are 0 for headers and, for
 * each child, a block of types shifted past the blocks of earlier children.
 */
package com.quanerex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.quanerex.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SeparatedListAdapter extends BaseAdapter {

    public static final int TYPE_SECTION_HEADER = 0;
    /**
     * Insertion order of this map is the display order of the sections.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    /**
     * One header string per added section, in the same order, so the n-th section's header is
     * headers item n.
     */
    public final ArrayAdapter<String> headers;

    public SeparatedListAdapter(Context context) {
        headers = new ArrayAdapter<String>(context, R.layout.preference_category);
    }
    public SeparatedListAdapter(Context context, int headerLayout) {
        headers = new ArrayAdapter<String>(context, headerLayout);
    }

    /**
     * Every name, empty ones too, goes into headers so header indexes stay aligned with section
     * order; a repeated name replaces the earlier adapter in place while headers gains another
     * entry.
     */
    public void addSection(String section, Adapter adapter) {
        headers.add(section);
        sections.put(section, adapter);
    }

    /**
     * With sections "A" (2 items), "" (3 items) and "B" (1 item), position 4 skips A's 3 rows to
     * become 1, which falls inside the headerless second section and returns its item 1.
     */
    public Object getItem(int position) {
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            // An empty name means this section contributes no header row.
            boolean sectionHasHader = !StringUtils.isEmpty((String)section);
            int size = adapter.getCount() + (sectionHasHader ? 1 : 0);

            if (position == 0) {
                if(sectionHasHader){
                    return section;
                }
            }

            if (position < size){
                return adapter.getItem(sectionHasHader ? position - 1 : position);
            }
            position -= size;
        }
        return null;
    }

    /**
     * For the example above the total is 2+1 + 3 + 1+1 = 8.
     */
    public int getCount() {
        int total = 0;
        for (String section : sections.keySet()){
            Adapter adapter = sections.get(section);
            total += adapter.getCount();
            if(!StringUtils.isEmpty(section)){
                total++;
            }
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // One type for headers plus every child's own type count, so the ranges returned below
        // never exceed this total.
        int total = 1;
        for (Adapter adapter : sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Child types start at 1 because 0 is reserved for headers; each passed section shifts the
        // offset by its type count, so if A has one type its rows get type 1 and the next child's
        // rows start at 2.
        int type = 1;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            boolean sectionHasHader = !StringUtils.isEmpty((String)section);
            int size = adapter.getCount() + (sectionHasHader ? 1 : 0);

            if (position == 0) {
                if(sectionHasHader){
                    return TYPE_SECTION_HEADER;
                }
            }

            if (position < size){
                return type + adapter.getItemViewType(sectionHasHader ? position - 1 : position);
            }
            position -= size;
            type += adapter.getViewTypeCount();
        }
        // A position past the last row yields -1.
        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        if(getItemViewType(position) == TYPE_SECTION_HEADER){
            return false;
        }
        int sectionnum = 0;
        for (String section : sections.keySet()) {
            // The cast needs every child adapter to be a BaseAdapter, since plain Adapter has no
            // isEnabled.
            BaseAdapter adapter = (BaseAdapter)sections.get(section);
            boolean sectionHasHader = !StringUtils.isEmpty(section);
            int size = adapter.getCount() + (sectionHasHader ? 1 : 0);

            if (position == 0) {
                if(sectionHasHader){
                    return false;
                }
            }

            if (position < size){
                return adapter.isEnabled(sectionHasHader ? position - 1 : position);
            }
            position -= size;
            sectionnum++;
        }
        // Positions beyond all sections report enabled.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (String section : sections.keySet()) {
            Adapter adapter = sections.get(section);
            boolean sectionHasHader = !StringUtils.isEmpty(section);
            int size = adapter.getCount() + (sectionHasHader ? 1 : 0);

            if (position == 0) {
                if(sectionHasHader){
                    // sectionnum counts every section, headerless ones included, which matches the
                    // headers list because addSection adds every name there.
                    return headers.getView(sectionnum, convertView, parent);
                }
            }
            if (position < size){
                 return adapter.getView(sectionHasHader ? position - 1 : position, convertView, parent);
            }

            position -= size;
            sectionnum++;
        }
        return null;
    }

    public long getItemId(int position) {
        // The flat position serves as the id.
        return position;
    }

}
