package com.lordalix.hinotes.widget.itf;

/**
 * Item tap of a list: the position, the item's data and an extra object (usually the holder).
 */
public interface OnItemClickListener {
    void onItemClick(int position, Object data, Object extra);
}
