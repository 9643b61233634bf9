/*
 * Maintains the launcher's dynamic shortcuts for authenticating, exporting logs and reporting an
 * issue through ShortcutManagerCompat. Each shortcut's fixed id is also its intent data URI, and
 * every shortcut opens ShortcutHandlingActivity with ACTION_VIEW. The add methods create a
 * shortcut only when no dynamic shortcut with that id exists, removal also disables the id, and
 * the two authentication shortcuts replace each other. updateShortcuts picks the set from the
 * login flag in AppPreferences and the company info of the client policy, falling back to the
 * policy in ConfigStore.
 */
package com.landeto.tray.managers;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import app.resources.DrawableIds;
import app.resources.StringIds;

import store.ConfigStore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.graphics.drawable.IconCompat;

import com.landeto.common.configObjects.ClientPolicyObject;
import com.landeto.common.configObjects.CompanyInfoObject;
import com.landeto.tray.activities.ShortcutHandlingActivity;

import java.util.Collections;

public class AppShortcutManager {

    public static void addAuthenticateEarlyShortcut(Context context) {
        if (context == null) return;

        // The id string doubles as the URI, so ShortcutHandlingActivity receives the id as the
        // intent data; rank 1 places it after the reauthenticate shortcut's rank 0.
        addShortcutIfAbsent(context,
                "shortcut_id_authenticate_early",
                context.getString(StringIds.shortcutAuthenticateEarly),
                context.getString(StringIds.shortcutAuthenticateEarly),
                DrawableIds.shortcutAuthenticate,
                "shortcut_id_authenticate_early",
                1);

        // Removed after adding so the early and reauthenticate shortcuts are not both left in
        // place.
        removeReauthenticateShortcut(context);
    }

    public static void addExportLogsShortcut(Context context) {
        if (context == null) return;

        addShortcutIfAbsent(context,
                "shortcut_id_export_logs",
                context.getString(StringIds.shortcutExportLogs),
                context.getString(StringIds.shortcutExportLogs),
                DrawableIds.shortcutExportLogs,
                "shortcut_id_export_logs",
                2);
    }

    public static void createShortcut(Context context, String shortcutId, String shortStr, String longStr, int icon, String uri, int order) {
        if (context == null) return;

        // The explicit class name sends the intent only to ShortcutHandlingActivity in this
        // package, whatever the URI is.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setClassName(context.getPackageName(), ShortcutHandlingActivity.class.getName());

        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, shortcutId)
                .setShortLabel(shortStr)
                .setLongLabel(longStr)
                .setIcon(IconCompat.createWithResource(context, icon))
                .setIntent(intent)
                .setRank(order)
                .build();

        ShortcutManagerCompat.addDynamicShortcuts(context, Collections.singletonList(shortcut));
    }

    public static void addReauthenticateShortcut(Context context) {
        if (context == null) return;
        // Removal comes first here, the reverse of addAuthenticateEarlyShortcut.
        removeAuthenticateEarlyShortcut(context);
        addShortcutIfAbsent(context,
                "shortcut_id_reauthenticate",
                context.getString(StringIds.shortcutReauthenticate),
                context.getString(StringIds.shortcutReauthenticate),
                DrawableIds.shortcutAuthenticate,
                "shortcut_id_reauthenticate",
                0);
    }

    public static void addReportIssueShortcut(Context context) {
        if (context == null) return;

        addShortcutIfAbsent(context,
                "shortcut_id_report_issue",
                context.getString(StringIds.shortcutReportIssue),
                context.getString(StringIds.shortcutReportIssue),
                DrawableIds.shortcutReportIssue,
                "shortcut_id_report_issue",
                3);
    }

    public static void addShortcutIfAbsent(Context context, String shortcutId, String shortStr, String
            longStr,
                                           int icon, String uri, int order) {
        if (context == null) return;

        // The check sees only dynamic shortcuts, so a shortcut that was removed, even if its
        // pinned copy is disabled, counts as absent and is created again.
        if (!hasShortcut(context, shortcutId)) {
            createShortcut(context, shortcutId, shortStr, longStr, icon, uri, order);
        }
    }

    public static void updateShortcuts(Context context, ClientPolicyObject clientPolicy) {
        // Logged in: each shortcut follows the policy, and the method only removes the two
        // authentication shortcuts, never adding them. Logged out: only export logs is kept.
        if (AppPreferences.getInstance().isLogged()) {
            // The policy from ConfigStore is used only when the caller passed none; with no policy
            // or no company info nothing changes.
            if (clientPolicy == null
                    && ConfigStore.getInstance().getConfig() != null
                    && ConfigStore.getInstance().getConfig().clientPolicy != null) {
                clientPolicy = ConfigStore.getInstance().getConfig().clientPolicy;
            }
            if (clientPolicy != null) {
                final CompanyInfoObject companyInfo = clientPolicy.companyInfo;
                if (companyInfo != null) {
                    // A policy that disables supportability removes export logs; otherwise it is
                    // added if absent.
                    if (companyInfo.isSupportabilityDisabled()) {
                        removeExportLogsShortcut(context);
                    } else {
                        addExportLogsShortcut(context);
                    }
                    if (clientPolicy.companyInfo.isSupportEnabled()) {
                        addReportIssueShortcut(context);
                    } else {
                        removeReportIssueShortcut(context);
                    }
                    // Without ZPA for the user neither authentication shortcut stays.
                    if (!clientPolicy.companyInfo.zpaEnabledForUser) {
                        removeReauthenticateShortcut(context);
                        removeAuthenticateEarlyShortcut(context);
                    }
                }
            }
        } else {
            // Export logs is the only shortcut kept before login.
            addExportLogsShortcut(context);
            removeReportIssueShortcut(context);
            removeReauthenticateShortcut(context);
            removeAuthenticateEarlyShortcut(context);
        }
    }

    public static boolean hasShortcut(Context context, String shortcutId) {
        if (context == null) return false;

        // Only dynamic shortcuts are searched, so pinned-only or manifest shortcuts with the same
        // id are not found.
        return ShortcutManagerCompat.getDynamicShortcuts(context).stream()
                .anyMatch(shortcut -> shortcut.getId().equals(shortcutId));
    }

    public static void removeAuthenticateEarlyShortcut(Context context) {
        removeShortcut(context, "shortcut_id_authenticate_early");
    }

    public static void removeExportLogsShortcut(Context context) {
        removeShortcut(context, "shortcut_id_export_logs");
    }

    public static void removeReauthenticateShortcut(Context context) {
        removeShortcut(context, "shortcut_id_reauthenticate");
    }

    public static void removeReportIssueShortcut(Context context) {
        removeShortcut(context, "shortcut_id_report_issue");
    }

    public static void removeShortcut(Context context, String shortcutId) {
        if (context == null) return;

        ShortcutManagerCompat.removeDynamicShortcuts(context, Collections.singletonList(shortcutId));
        // Disabling too makes a copy the user pinned to the home screen unusable, and tapping it
        // shows the disabled message.
        ShortcutManagerCompat.disableShortcuts(context, Collections.singletonList(shortcutId), context.getString(StringIds.shortcutDisabledMessage));
    }
}
