// Stand-in for the DraggableGridView widget library (com.animoto.android.views), which no registry serves.
package com.animoto.android.views;

/**
 * Told when a DraggableGridView child was dragged from one index to another.
 */
public interface OnRearrangeListener {
    void onRearrange(int oldIndex, int newIndex);
}
