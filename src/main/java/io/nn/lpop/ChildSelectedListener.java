/*
 * Passes leanback's child-selection callback straight on to onChildSelected, which subclasses
 * override to react to the selected row, position and subposition.
 */
package io.nn.lpop;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

/** Hands leanback's child selection on to onChildSelected. */
public class ChildSelectedListener extends OnChildViewHolderSelectedListener {

    @Override
    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
        onChildSelected(parent, child, position, subposition);
    }

    /**
     * Does nothing by default, so a selection is ignored unless a subclass overrides this.
     */
    public void onChildSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
    }
}
