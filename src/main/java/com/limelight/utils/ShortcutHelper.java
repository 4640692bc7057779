/*
 * Keeps one launcher shortcut per host, keyed by its uuid: creating adds or refreshes it and
 * re-enables it, disabling drops it from the dynamic list and disables it with a reason.
 */
package com.limelight.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.limelight.R;
import com.limelight.moonlight.ui.activity.EquipmentListActivity;
import com.limelight.nvstream.http.ComputerDetails;

import java.util.Collections;
import java.util.List;

/**
 * Launcher shortcuts to paired hosts, one per host, opening the device list.
 */
public class ShortcutHelper {
    private final Context context;
    private final ShortcutManager shortcutManager;

    public ShortcutHelper(Context context) {
        this.context = context;
        // ShortcutManager exists from Android 7.1 on; below that it stays null and both methods do
        // nothing.
        shortcutManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                ? context.getSystemService(ShortcutManager.class) : null;
    }

    public void createAppViewShortcutForOnlineHost(ComputerDetails details) {
        if (shortcutManager == null || details.uuid == null) {
            return;
        }
        Intent intent = new Intent(context, EquipmentListActivity.class).setAction(Intent.ACTION_VIEW);
        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, details.uuid)
                .setShortLabel(details.name)
                .setIcon(Icon.createWithResource(context, R.mipmap.ic_pc_scut))
                .setIntent(intent)
                .build();
        List<ShortcutInfo> shortcuts = Collections.singletonList(shortcut);
        // Re-enables the id first, so a shortcut disabled earlier by disableComputerShortcut can
        // be used again.
        shortcutManager.enableShortcuts(Collections.singletonList(details.uuid));
        for (ShortcutInfo existing : shortcutManager.getDynamicShortcuts()) {
            if (existing.getId().equals(details.uuid)) {
                shortcutManager.updateShortcuts(shortcuts);
                return;
            }
        }
        // A new shortcut is added only while the dynamic list is under the system's per-activity
        // limit; at the limit nothing is added and no error is raised.
        if (shortcutManager.getDynamicShortcuts().size() < shortcutManager.getMaxShortcutCountPerActivity()) {
            shortcutManager.addDynamicShortcuts(shortcuts);
        }
    }

    public void disableComputerShortcut(ComputerDetails details, String reason) {
        if (shortcutManager == null || details.uuid == null) {
            return;
        }
        List<String> ids = Collections.singletonList(details.uuid);
        // Removing drops it from the dynamic list; disabling also covers a copy the user pinned,
        // which stays on the launcher but shows the reason when tapped.
        shortcutManager.removeDynamicShortcuts(ids);
        shortcutManager.disableShortcuts(ids, reason);
    }
}
