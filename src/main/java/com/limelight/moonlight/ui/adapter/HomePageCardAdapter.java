/*
 * Shows home-page card icons in a plain container with one card selected, the first card by
 * default. getView inflates or reuses a card, sets its icon and marks its frame selected when it
 * holds the current index. Tapping an unselected card selects it and reports onCardClick; tapping
 * the selected one reports onSelectedCardClick. setSelectedPosition redraws through
 * updateCardSelection, which sets each child's card frame selected or not.
 */
package com.limelight.moonlight.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.limelight.LimeLog;
import com.limelight.R;
import com.limelight.moonlight.model.adapter.HomePageCardItem;

import java.util.List;

public class HomePageCardAdapter {
    /**
     * The caller's list is held by reference; no copy is made.
     */
    private List<HomePageCardItem> cardItems;
    private OnCardClickListener listener;
    private ViewGroup cardContainer;
    // 当前选中的索引，初始为0（第一张卡片）
    private int selectedPosition = 0;

    public interface OnCardClickListener {
        void onCardClick(int position, HomePageCardItem homePageCardItem);
        void onSelectedCardClick(int position, HomePageCardItem homePageCardItem);
    }

    // 卡片项ViewHolder
    static class HomePageCardViewHolder {
        private FrameLayout fl_equipment_card_item;
        private ImageView iv_equipment_list_card_item;
    }

    public HomePageCardAdapter(
            List<HomePageCardItem> cardItems,
            ViewGroup cardContainer,
            OnCardClickListener listener) {
        this.cardItems = cardItems;
        this.cardContainer = cardContainer;
        this.listener = listener;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        HomePageCardViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent drops the root layout params from the XML, so the
            // container decides the card's size.
            convertView = View.inflate(parent.getContext(), R.layout.home_page_card_item, null);
            holder = new HomePageCardViewHolder();
            holder.fl_equipment_card_item = convertView.findViewById(R.id.fl_equipment_card_item);
            holder.iv_equipment_list_card_item = convertView.findViewById(R.id.iv_equipment_list_card_item);
            convertView.setTag(holder);
        } else {
            holder = (HomePageCardViewHolder) convertView.getTag();
        }

        HomePageCardItem item = cardItems.get(position);
        holder.iv_equipment_list_card_item.setImageResource(item.getIconRes());
        int currentSelectedPosition = selectedPosition;
        // The selected flag is set on each bind, so a recycled card does not keep an old state.
        holder.fl_equipment_card_item.setSelected(currentSelectedPosition == position);
        // 点击事件处理
        convertView.setOnClickListener(v -> {
            if (selectedPosition == position) {
                if (listener != null) {
                    listener.onSelectedCardClick(position, item);
                }
            } else {
                // The selection is updated before onCardClick runs.
                setSelectedPosition(position);
                if (listener != null) {
                    listener.onCardClick(position, item);
                }
            }
        });

        return convertView;
    }

    /**
     * 设置选中的索引并更新UI
     */
    public void setSelectedPosition(int position) {
        // The same index or an out-of-range index is ignored, so this method cannot clear the
        // selection.
        if (selectedPosition != position && position >= 0 && position < cardItems.size()) {
            selectedPosition = position;
            updateCardSelection();
        }
    }

    public void updateCardSelection() {
        if (cardContainer == null) {
            // A missing container is logged and the redraw skipped instead of throwing.
            LimeLog.info("cardContainer is null, cannot update selection");
            return;
        }
        // i counts every child, so child i must be the card for position i for the highlight to
        // match.
        for (int i = 0; i < cardContainer.getChildCount(); i++) {
            // 获取容器的直接子控件
            View childView = cardContainer.getChildAt(i);
            if (childView != null) {
                // 在子控件中查找卡片控件
                FrameLayout uiCardFrame = childView.findViewById(R.id.fl_equipment_card_item);
                if (uiCardFrame != null) {
                    // 设置选中状态
                    uiCardFrame.setSelected(i == selectedPosition);
                }
            }
        }
    }
}
