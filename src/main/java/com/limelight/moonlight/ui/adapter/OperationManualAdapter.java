/*
 * Backs a list view with manual entries, each row showing one entry's title. setItems replaces the
 * adapter's own list and notifies the view. getView reuses recycled rows through a ViewHolder kept
 * in the row's tag, and getItem and getItemId accept positions outside the list.
 */
package com.limelight.moonlight.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.limelight.R;
import com.limelight.moonlight.model.adapter.OperationManualItem;

import java.util.ArrayList;
import java.util.List;

public class OperationManualAdapter extends BaseAdapter {
    
    /**
     * Owned by the adapter and filled by setItems, so later changes to the caller's list do not
     * show here until setItems is called again.
     */
    private final List<OperationManualItem> items = new ArrayList<>();
    private final LayoutInflater inflater;
    
    public OperationManualAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        return items.size();
    }
    
    @Override
    public OperationManualItem getItem(int position) {
        // Out-of-range positions yield null rather than an exception, and both getItemId and
        // getView rely on this.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        OperationManualItem item = getItem(position);
        // Uses the entry's operation id when it has one, else the position, so ids stay stable
        // only for entries that carry an id.
        return item != null && item.getOperationId() != null ? item.getOperationId().longValue() : position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.operation_info_item, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.tv_operation_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        OperationManualItem item = getItem(position);
        // A null entry or null title renders as an empty string, which also clears text left over
        // from a recycled row.
        holder.title.setText(item != null && item.getTitle() != null ? item.getTitle() : "");
        return convertView;
    }
    
    public void setItems(List<OperationManualItem> newItems) {
        // Passing null empties the adapter.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }
    
    static class ViewHolder {
        TextView title;
    }
}
