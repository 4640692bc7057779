/*
 * Shows a list of operation-manual entries fetched from OperationManualService and opens the URL
 * of a tapped entry in a browsable app. onViewCreated binds the ListView to an adapter, installs
 * the click handler and starts the load. The load callback posts either adapter.setItems or a
 * toast to the UI thread, and skips both once the fragment is no longer added.
 */
package com.limelight.moonlight.ui.fragment;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.limelight.R;
import com.limelight.moonlight.model.adapter.OperationManualItem;
import com.limelight.moonlight.service.OperationManualService;
import com.limelight.moonlight.ui.adapter.OperationManualAdapter;

import java.util.List;

public class OperationManualFragment extends Fragment {

    private ListView operationList;
    private OperationManualAdapter adapter;
    private final OperationManualService manualService = new OperationManualService();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_operation_manual, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        operationList = view.findViewById(R.id.operation_list);
        adapter = new OperationManualAdapter(getActivity());
        operationList.setAdapter(adapter);
        operationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes the adapter's current items.
                OperationManualItem item = adapter.getItem(position);
                openManualItem(item);
            }
        });
        // The load starts only after the adapter is attached, so a successful result always has a
        // list to fill.
        loadManualList();
    }

    private void loadManualList() {
        manualService.getOperationManualList(new OperationManualService.OperationManualCallback() {
            @Override
            public void onSuccess(List<OperationManualItem> items) {
                // Replaces the adapter's items with the fetched list on the UI thread.
                runOnUiThread(() -> adapter.setItems(items));
            }

            @Override
            public void onFailure(String errorMessage) {
                runOnUiThread(() -> {
                    Toast.makeText(getActivity(),
                            TextUtils.isEmpty(errorMessage) ? getString(R.string.user_center_order_load_failed) : errorMessage,
                            Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private void openManualItem(OperationManualItem item) {
        // A null item or an empty URL shows a no-link toast instead of launching anything.
        if (item == null || TextUtils.isEmpty(item.getUrl())) {
            Toast.makeText(getActivity(), "暂无可用链接", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
        // The browsable category limits the match to activities that accept links opened from a
        // browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "无法打开链接", Toast.LENGTH_SHORT).show();
        }
    }

    private void runOnUiThread(Runnable action) {
        // The isAdded check keeps getActivity from being null on the next line, so results that
        // arrive after removal are dropped.
        if (!isAdded()) {
            return;
        }
        getActivity().runOnUiThread(action);
    }
}
