/*
 * Shows equipment groups from a selection response as cards in a plain container. The selected
 * index starts at 0, and nothing here sets it to -1. setItems replaces the list and resets an
 * out-of-range selection to 0. getView binds a card: it fixes the text sizes, fills in the name
 * and availability, and paints the selected or normal background. Taps select the card and report
 * onCardClick. The selected look is redrawn by scanning the container for children tagged
 * CARD_TAG.
 */
package com.limelight.moonlight.ui.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.limelight.R;
import com.limelight.moonlight.model.response.EquipmentSelectionResponse;

import java.util.ArrayList;
import java.util.List;

public class EquipmentGroupCardAdapter {

    /**
     * Set as each card's plain tag so the redraw can tell cards from other children. The holder
     * lives under a keyed tag, so the two do not overwrite each other.
     */
    private static final String CARD_TAG = "equipment_group_card_item";

    private final List<EquipmentSelectionResponse.EquipmentSelectionGroup> groupItems = new ArrayList<>();
    private final OnCardClickListener listener;
    private final ViewGroup cardContainer;
    private int selectedPosition = 0;

    public interface OnCardClickListener {
        void onCardClick(int position, EquipmentSelectionResponse.EquipmentSelectionGroup group);
    }

    public EquipmentGroupCardAdapter(ViewGroup cardContainer, OnCardClickListener listener) {
        this.cardContainer = cardContainer;
        this.listener = listener;
    }

    public void setItems(List<EquipmentSelectionResponse.EquipmentSelectionGroup> groups) {
        groupItems.clear();
        if (groups != null) {
            // The groups are copied into this adapter's own list, so later changes to the caller's
            // list do not reach it.
            groupItems.addAll(groups);
        }
        // Example: a selection of 4 with a new list of 3 groups becomes 0. An empty list also
        // leaves 0.
        if (selectedPosition >= groupItems.size()) {
            selectedPosition = 0;
        }
        updateCardSelection();
    }

    public void setSelectedPosition(int position) {
        // Invalid positions are ignored. There is no same-index check, so selecting the current
        // card again still redraws.
        if (position >= 0 && position < groupItems.size()) {
            selectedPosition = position;
            updateCardSelection();
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        GroupCardViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.equipment_group_card_item, parent, false);
        } else {
            holder = (GroupCardViewHolder) convertView.getTag(R.id.tag_equipment_group_holder);
        }

        // 新建或复用的视图没有持有者时，重新查找控件
        if (holder == null) {
            holder = new GroupCardViewHolder();
            holder.tvName = convertView.findViewById(R.id.tv_pc_name);
            holder.tvStatusLabel = convertView.findViewById(R.id.tv_device_status_label);
            holder.tvCount = convertView.findViewById(R.id.tv_device_count);
            holder.tvStatusSuffix = convertView.findViewById(R.id.tv_device_status_suffix);
            convertView.setTag(R.id.tag_equipment_group_holder, holder);
        }

        EquipmentSelectionResponse.EquipmentSelectionGroup group = groupItems.get(position);
        // Sizes are set again on every bind because the view may be recycled.
        applyTextSizing(holder);
        holder.tvName.setText(group.getName());
        // availableCount may be null; bindAvailability treats null as none left.
        bindAvailability(holder, group.getAvailableCount());

        View finalConvertView = convertView;
        // This sets the untagged slot, which is separate from the keyed holder tag read above.
        finalConvertView.setTag(CARD_TAG);
        applySelectedStyle(finalConvertView, position == selectedPosition);
        // Both branches call the listener. Only a new position also changes the selection and
        // redraws first.
        finalConvertView.setOnClickListener(v -> {
            if (selectedPosition != position) {
                setSelectedPosition(position);
                if (listener != null) {
                    listener.onCardClick(position, group);
                }
            } else if (listener != null) {
                listener.onCardClick(position, group);
            }
        });

        return finalConvertView;
    }

    public void updateCardSelection() {
        if (cardContainer == null) {
            return;
        }
        // i counts every child, not just tagged ones, so the highlight lands on the right card
        // only when group n is child n. Example: if one other view comes first, group 0 sits at
        // child 1 and is never highlighted.
        for (int i = 0; i < cardContainer.getChildCount(); i++) {
            View childView = cardContainer.getChildAt(i);
            if (childView != null && CARD_TAG.equals(childView.getTag())) {
                applySelectedStyle(childView, i == selectedPosition);

            }
        }
    }

    private void applySelectedStyle(View card, boolean selected) {
        if (card == null) {
            return;
        }
        // The blue drawable marks the selected card.
        card.setBackgroundResource(selected ? R.drawable.btn_bg_ripple_radius_6_blue : R.drawable.btn_bg_ripple_radius_6);
    }

    private void applyTextSizing(GroupCardViewHolder holder) {
        if (holder == null) {
            return;
        }
        // Auto-sizing is turned off first so it cannot override the fixed sp sizes below: 9sp for
        // the name and 6sp for the status texts.
        disableAutoSize(holder.tvName);
        disableAutoSize(holder.tvStatusLabel);
        disableAutoSize(holder.tvCount);
        disableAutoSize(holder.tvStatusSuffix);

        if (holder.tvName != null) {
            holder.tvName.setIncludeFontPadding(false);
            holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
        }
        if (holder.tvStatusLabel != null) {
            holder.tvStatusLabel.setIncludeFontPadding(false);
            holder.tvStatusLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6f);
        }
        if (holder.tvCount != null) {
            holder.tvCount.setIncludeFontPadding(false);
            holder.tvCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6f);
        }
        if (holder.tvStatusSuffix != null) {
            holder.tvStatusSuffix.setIncludeFontPadding(false);
            holder.tvStatusSuffix.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6f);
        }
    }

    private void disableAutoSize(TextView textView) {
        if (textView == null) {
            return;
        }
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
    }

    private void bindAvailability(GroupCardViewHolder holder, Integer availableCount) {
        if (holder == null) {
            return;
        }
        // A positive count shows the label, the number and a unit suffix, e.g. 3 shows "3" then "
        // 台". A null, zero or negative count shows the full-house wording and hides the suffix.
        if (availableCount != null && availableCount > 0) {
            holder.tvStatusLabel.setText("该型号还剩：");
            holder.tvCount.setText(String.valueOf(availableCount));
            holder.tvStatusSuffix.setText(" 台");
            holder.tvStatusSuffix.setVisibility(View.VISIBLE);
        } else {
            holder.tvStatusLabel.setText("该型号现已");
            holder.tvCount.setText("爆满");
            holder.tvStatusSuffix.setText("");
            holder.tvStatusSuffix.setVisibility(View.GONE);
        }
        // The count text is gold in both branches.
        int golden = holder.tvCount.getResources().getColor(R.color.color_golden);
        holder.tvCount.setTextColor(golden);
    }

    static class GroupCardViewHolder {
        TextView tvName;
        TextView tvStatusLabel;
        TextView tvCount;
        TextView tvStatusSuffix;
    }
}
