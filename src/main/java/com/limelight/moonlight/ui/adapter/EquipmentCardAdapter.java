/*
 * Shows a list of computer entries as cards inside a plain container and tracks at most one
 * selected card by index. getView inflates or reuses a card, shows the computer name, and grays
 * the card and shows a progress bar while the computer's state is UNKNOWN. Tapping an unselected
 * card selects it and reports onCardClick. Tapping the selected card reports onSelectedCardClick,
 * and long-pressing it reports onCardLongPress. Every selection change walks the container's
 * children and sets the selected flag on each card frame. The item list can only be reached
 * through getItems, so callers change it in place.
 */
package com.limelight.moonlight.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.limelight.R;
import com.limelight.moonlight.ui.activity.EquipmentListActivity;
import com.limelight.nvstream.http.ComputerDetails;

import java.util.ArrayList;
import java.util.List;

public class EquipmentCardAdapter{
    /**
     * Changed in place by callers through getItems. An index into this list is what
     * selectedPosition holds and what the nth card frame in the container stands for.
     */
    private final List<EquipmentListActivity.ComputerObject> cardItems = new ArrayList<>();
    private final OnCardClickListener listener;
    private final ViewGroup cardContainer;
    // 当前选中的索引，初始为-1（未选中）
    private int selectedPosition = -1;

    public interface OnCardClickListener {
        void onCardClick(int position, EquipmentListActivity.ComputerObject computerObject);
        void onSelectedCardClick(int position, EquipmentListActivity.ComputerObject computerObject);
        void onCardLongPress(EquipmentListActivity.ComputerObject computerObject);
    }

    // 卡片项ViewHolder
    static class EquipmentCardViewHolder {
        ConstraintLayout cl_equipment_card_item;
        TextView tv_equipment_name;
        ProgressBar pg_device_state;
    }

    public EquipmentCardAdapter(
            ViewGroup cardContainer,
            OnCardClickListener listener) {
        this.cardContainer = cardContainer;
        this.listener = listener;
    }

    /**
     * 获取适配器列表长度
     */
    public int getItemCount() {
        return cardItems.size();
    }

    /**
     * 获取适配器列表
     */
    public List<EquipmentListActivity.ComputerObject> getItems() {
        return cardItems;
    }

    /**
     * 获取选中的卡片
     */
    public EquipmentListActivity.ComputerObject getSelectedItem() {
        // The bounds check covers a stale index after the list shrinks: index 3 with 2 items
        // returns null instead of throwing.
        if (selectedPosition >= 0 && selectedPosition < cardItems.size()) {
            return cardItems.get(selectedPosition);
        }
        return null;
    }


    /**
     * 获取当前选中的索引
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 获取当前选中的详细信息
     */
    public ComputerDetails getSelectedComputerDetails() {
        EquipmentListActivity.ComputerObject selectedComputer = getSelectedItem();
        // Returns null when nothing is selected or the index is out of range.
        return selectedComputer != null ? selectedComputer.details : null;
    }
    /**
     * 设置选中的索引
     */
    public void setSelectedPosition(int position) {
        // An empty list turns any request into -1, so the call can only clear the selection.
        if (cardItems.isEmpty()) {
            position = -1;
        }
        // Any out-of-range position, including -1, falls through to clearing. updateCardSelection
        // runs only when the stored index really changes, so selecting the same position again
        // does no view work.
        if (position >= 0 && position < cardItems.size()) {
            if (selectedPosition != position) {
                selectedPosition = position;
                updateCardSelection();
            }
        } else if (selectedPosition != -1){
            selectedPosition = -1;
            updateCardSelection();
        }

    }

    public void clearSelection() {
        setSelectedPosition(-1);
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        // An out-of-range position returns the recycled view, or an empty placeholder, instead of
        // throwing.
        if (position < 0 || position >= cardItems.size()) {
            return convertView != null ? convertView : new View(parent.getContext());
        }

        EquipmentCardViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.equipment_card_item, parent, false);
            holder = new EquipmentCardViewHolder();
            holder.cl_equipment_card_item = convertView.findViewById(R.id.cl_equipment_card_item);
            holder.tv_equipment_name = convertView.findViewById(R.id.tv_equipment_name);
            holder.pg_device_state = convertView.findViewById(R.id.pg_device_state);
            // The holder is kept in the default tag. Reading it back assumes every recycled view
            // was built by this method.
            convertView.setTag(holder);
        } else {
            holder = (EquipmentCardViewHolder) convertView.getTag();
        }

        EquipmentListActivity.ComputerObject item = cardItems.get(position);
        if (holder.tv_equipment_name != null) {
            holder.tv_equipment_name.setText(item.details.name);
        }
        if (holder.cl_equipment_card_item != null) {
            // Only the UNKNOWN state gets the gray background; every other state, and null
            // details, gets the normal one.
            holder.cl_equipment_card_item.setBackgroundResource(
                    item.details != null && item.details.state == ComputerDetails.State.UNKNOWN
                            ? R.drawable.btn_bg_ripple_radius_13_gray
                            : R.drawable.btn_bg_ripple_radius_13
            );
        }
        if (holder.pg_device_state != null) {
            holder.pg_device_state.setVisibility(item.details.state == ComputerDetails.State.UNKNOWN ? View.VISIBLE : View.GONE);
        }
        convertView.setContentDescription(item.details.name);
        // 点击事件处理
        convertView.setOnClickListener(v -> {
            if (listener == null) return;
            // The lambda keeps the position from bind time and compares it with the selection at
            // click time.
            if (position == selectedPosition) {
                listener.onSelectedCardClick(position, item);
            } else {
                // The selection is updated before the callback, so getSelectedItem already returns
                // the tapped item inside onCardClick.
                setSelectedPosition(position);
                listener.onCardClick(position, item);
            }
        });
        // 长按事件处理
        convertView.setOnLongClickListener(v -> {
            // A long press on an unselected card acts like a tap. Returning true consumes the
            // event so a click does not follow it.
            if (listener == null) return false;
            if (position == selectedPosition) {
                listener.onCardLongPress(item);
            } else {
                setSelectedPosition(position);
                listener.onCardClick(position, item);
            }
            return true;
        });

        return convertView;
    }

    /**
     * 更新卡片选中状态
     */
    public void updateCardSelection() {
        if (cardContainer == null) {
            return;
        }
        // cardIndex counts only children that hold a card frame, so other children do not shift
        // the count. The nth frame found is matched to list position n.
        for (int i = 0, cardIndex = 0; i < cardContainer.getChildCount(); i++) {
            View childView = cardContainer.getChildAt(i);
            if (childView != null) {
                FrameLayout cardFrame = childView.findViewById(R.id.fl_equipment_card_item);
                if (cardFrame != null) {
                    // 设置选中状态
                    cardFrame.setSelected(cardIndex == selectedPosition);
                    cardIndex++;
                }
            }
        }
    }

}
