/*
 * Keeps the caller's list by reference, so getItemCount follows later changes to it. Every row is
 * inflated from the same layout, whatever its view type.
 */
package com.galrelio.booster.smart.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Inflates one item layout per row; subclasses bind the rows through ItemHolder.getView.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private final List<?> items;
  private final int itemLayout;

  public BaseAdapter(List<?> items, int itemLayout) {
    this.items = items;
    this.itemLayout = itemLayout;
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView attaches rows itself; passing the parent still
    // applies its layout params.
    return new ItemHolder(LayoutInflater.from(parent.getContext())
        .inflate(itemLayout, parent, false));
  }

  @Override public int getItemCount() {
    return items.size();
  }

  public static class ItemHolder extends RecyclerView.ViewHolder {
    public ItemHolder(View itemView) {
      super(itemView);
    }

    /**
     * Searches the row's views on every call and returns null when the id is not in the layout.
     */
    public View getView(int id) {
      return itemView.findViewById(id);
    }
  }
}
