/*
 * A BaseAdapter listing keyboard entries by name, each with either a "used" or an "upload" action.
 * The constructor's type picks the action: 0 or 1 shows the used button and any other value shows
 * upload. getView builds a new row on every call and sends taps on the card, the used button and
 * the upload button to three listener methods.
 */
package com.limelight.moonlight.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.limelight.R;
import com.limelight.moonlight.model.adapter.KeyboardItem;

import java.util.List;

public class KeyboardIAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<KeyboardItem> keyboardItemList;
    private Context context;
    /**
     * Set once in the constructor and passed back through onClickListener with each card tap.
     */
    private int type = 0;
    private int selectedPosition = 0;
    private OnClickListener onClickListener;
    public KeyboardIAdapter(Context context, List<KeyboardItem> keyboardItemList,OnClickListener onClickListener, int type) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.keyboardItemList = keyboardItemList;
        this.onClickListener = onClickListener;
        this.type = type;
    }
    /**
     * Receives the three row actions. Each gets the item now at the tapped position.
     */
    public interface OnClickListener{
        void onClickListener(KeyboardItem keyboardItem, int type);

        void onClickUsedListener(KeyboardItem keyboardItem);

        void onClickUploadListener(KeyboardItem keyboardItem);

    }
    @Override
    public int getCount() {
        return keyboardItemList.size();
    }

    @Override
    public Object getItem(int i) {
        return keyboardItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // A new row is inflated on every call and convertView is ignored. The null parent drops
        // the root layout params from the XML.
        convertView = inflater.inflate(R.layout.keyboard_item, null);
        // The holder is local and never stored as a tag; it only groups the lookups for this bind.
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.keyboard_item_name = convertView.findViewById(R.id.keyboard_item_name);
        viewHolder.keyboard_item_card = convertView.findViewById(R.id.keyboard_item_card);
        viewHolder.keyboard_item_used = convertView.findViewById(R.id.keyboard_item_used);
        viewHolder.keyboard_item_upload = convertView.findViewById(R.id.keyboard_item_upload);
        final KeyboardItem keyboardItem = (KeyboardItem) getItem(position);
        viewHolder.keyboard_item_name.setText(keyboardItem.getName());
        // Types 0 and 1 are treated alike here; every other type swaps in the upload button.
        if(type == 0  || type == 1){
            viewHolder.keyboard_item_upload.setVisibility(View.GONE);
            viewHolder.keyboard_item_used.setVisibility(View.VISIBLE);
        }else {
            viewHolder.keyboard_item_upload.setVisibility(View.VISIBLE);
            viewHolder.keyboard_item_used.setVisibility(View.GONE);
        }

        viewHolder.keyboard_item_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    // The item is read from the list at click time using the captured position. If
                    // the list changed since the bind, the item now at that index is passed.
                    onClickListener.onClickListener(keyboardItemList.get(position), type);
                }

            }
        });
        viewHolder.keyboard_item_used.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    // Only the used button reaches this callback; it is hidden for upload-type
                    // lists.
                    onClickListener.onClickUsedListener(keyboardItemList.get(position));
                }

            }
        });
        viewHolder.keyboard_item_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    // Only the upload button reaches this callback; it is shown only when type is
                    // neither 0 nor 1.
                    onClickListener.onClickUploadListener(keyboardItemList.get(position));
                }

            }
        });



        return convertView;
    }

    private static class ViewHolder{
        TextView keyboard_item_name;
        LinearLayout keyboard_item_card;
        TextView keyboard_item_used;
        TextView keyboard_item_upload;


    }
}
