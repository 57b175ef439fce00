/*
 * Stores the navigation settings of each account in two provider tables. nav_node rows name a
 * section and its version, and nav_info rows hold the key/value pairs and point at their node
 * through node_id. save() replaces whole sections, getString() reads one key, clear() drops an
 * account's rows, and buildUrl() fills a service type into an address template. A section's info
 * rows must be deleted before its node row, because they can only be found through the node id.
 */
package cn.com.bellarex.prefs;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.com.bellarex.store.ProviderUris;

import java.util.Map;

/**
 * The server settings that the navigation reply gives each account: one nav_node row a section
 * (servers, parameters, service-no, mobile-no, client) with its version, one nav_info row a key.
 */
public class ServerConfig {

    /** The default where the account (none before the first login) has no such key. */
    public static String getString(Context context, String account, String key, String defValue) {
        // Before the first login there is no account, so the lookup skips the provider entirely.
        if (account == null) {
            return defValue;
        }
        // Rows are matched by key and account only, not by section, so a key stored under two
        // sections returns whichever row the cursor gives first.
        Cursor cursor = context.getContentResolver().query(ProviderUris.navInfoUri, new String[] { "nav_value" },
                "nav_key=? AND account_name=?", new String[] { key, account }, null);
        if (cursor == null) {
            return defValue;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : defValue;
        } finally {
            cursor.close();
        }
    }

    /** Each section given replaces the account's stored one, with its keys. */
    public static void save(Context context, String account, Map<String, String> versions,
            Map<String, Map<String, String>> services) {
        ContentResolver resolver = context.getContentResolver();
        // Only the sections present in services are replaced; every other stored section is left
        // as it is.
        for (Map.Entry<String, Map<String, String>> section : services.entrySet()) {
            String[] nodeArgs = new String[] { section.getKey(), account };
            Cursor cursor = resolver.query(ProviderUris.navNodeUri, new String[] { "_id" },
                    "node_name=? AND account_name=?", nodeArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Info rows are deleted through the old node ids before the nodes themselves
                    // go, since afterwards nothing would link those rows to the section; duplicate
                    // nodes for the section are cleared the same way.
                    resolver.delete(ProviderUris.navInfoUri, "node_id=?", new String[] { cursor.getString(0) });
                }
                cursor.close();
            }
            resolver.delete(ProviderUris.navNodeUri, "node_name=? AND account_name=?", nodeArgs);

            ContentValues node = new ContentValues();
            node.put("node_name", section.getKey());
            node.put("account_name", account);
            // The version is looked up by section name, so a section missing from versions is
            // stored with a null version.
            node.put("version", versions.get(section.getKey()));
            Uri nodeUri = resolver.insert(ProviderUris.navNodeUri, node);
            // The new node's row id, taken from the returned uri, links the section's info rows to
            // it.
            long nodeId = ContentUris.parseId(nodeUri);
            for (Map.Entry<String, String> item : section.getValue().entrySet()) {
                // Entries with a null key are skipped, because nav_key is how getString finds a
                // value.
                if (item.getKey() == null) {
                    continue;
                }
                ContentValues info = new ContentValues();
                info.put("nav_key", item.getKey());
                info.put("nav_value", item.getValue());
                info.put("node_id", nodeId);
                info.put("account_name", account);
                resolver.insert(ProviderUris.navInfoUri, info);
            }
        }
    }

    public static void clear(Context context, String account) {
        ContentResolver resolver = context.getContentResolver();
        // Info rows are deleted first, in the same order save uses, though here both tables are
        // matched directly by account_name.
        resolver.delete(ProviderUris.navInfoUri, "account_name=?", new String[] { account });
        resolver.delete(ProviderUris.navNodeUri, "account_name=?", new String[] { account });
    }

    /**
     * The address of a service of the given type ("CMC") from a nav value: a value may hold "%s"
     * where the type goes; a value without it is the address itself. No query is added, as callers
     * append their own.
     */
    public static String buildUrl(String type, String url) {
        // Every "%s" is replaced: type "CMC" with value "a/%s/b" gives "a/CMC/b". A value without
        // "%s" is returned unchanged, and null stays null.
        return url == null ? null : url.replace("%s", type);
    }
}
