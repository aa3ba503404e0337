/*
 * Keeps the device's account table as one JSON array string under the key "accounts" in its own
 * preferences file. Every read parses the whole array again, and every change reads the list,
 * edits it and writes all of it back. Entries are matched by user name alone, through indexOf,
 * which returns the first match. insert does not look for a match, so a caller keeps one entry per
 * name by calling exists and then update or insert, as LoginFlow.remember does.
 */
package com.abc.sdk.login.api;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The device's table of accounts, one entry per user name, kept as JSON in SharedPreferences.
 */
public class AccountStore {

    public static class AccountEntry {
        public int status;
        public String username;
        public String password;
        public String deviceId;
        public int type;
        public long updateTime;
    }

    private static AccountStore instance = null;
    private final Context app;
    private final SharedPreferences prefs;

    private AccountStore(Context app) {
        this.app = app;
        prefs = app.getSharedPreferences("abc_account_store", Context.MODE_PRIVATE);
    }

    /** One store per application. */
    public static synchronized AccountStore getInstance(Context context) {
        // Compares against the application context, so calls from different activities of one app
        // share one store; a different application context replaces it.
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new AccountStore(context.getApplicationContext());
        }
        return instance;
    }

    /** Never null. */
    public synchronized ArrayList<AccountEntry> getAccounts() {
        ArrayList<AccountEntry> list = new ArrayList<AccountEntry>();
        try {
            // A missing key reads as "[]"; optString and optInt fill missing fields with "" and 0,
            // so an entry without a username gets an empty one, not null.
            JSONArray array = new JSONArray(prefs.getString("accounts", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                AccountEntry e = new AccountEntry();
                e.status = o.optInt("status");
                e.username = o.optString("username");
                e.password = o.optString("password");
                e.deviceId = o.optString("deviceId");
                e.type = o.optInt("type");
                e.updateTime = o.optLong("updateTime");
                list.add(e);
            }
        } catch (JSONException e) {
            // an unreadable table reads as empty
        }
        return list;
    }

    public synchronized boolean exists(AccountEntry entry) {
        return indexOf(getAccounts(), entry.username) >= 0;
    }

    /**
     * Appends even when the name is already present; indexOf would then find only the first of the
     * two entries.
     */
    public synchronized void insert(AccountEntry entry) {
        ArrayList<AccountEntry> list = getAccounts();
        list.add(entry);
        write(list);
    }

    public synchronized void update(AccountEntry entry) {
        ArrayList<AccountEntry> list = getAccounts();
        int i = indexOf(list, entry.username);
        // An unknown name leaves the stored table unwritten.
        if (i >= 0) {
            list.set(i, entry);
            write(list);
        }
    }

    public synchronized void removeAccount(String username) {
        ArrayList<AccountEntry> list = getAccounts();
        int i = indexOf(list, username);
        if (i >= 0) {
            list.remove(i);
            write(list);
        }
    }

    /**
     * Linear, case-sensitive scan; returns -1 when no entry matches.
     */
    private static int indexOf(ArrayList<AccountEntry> list, String username) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).username.equals(username)) {
                return i;
            }
        }
        return -1;
    }

    private void write(ArrayList<AccountEntry> list) {
        JSONArray array = new JSONArray();
        try {
            for (AccountEntry e : list) {
                array.put(new JSONObject().put("status", e.status).put("username", e.username)
                        .put("password", e.password).put("deviceId", e.deviceId).put("type", e.type)
                        .put("updateTime", e.updateTime));
            }
        } catch (JSONException e) {
            // On a JSON error nothing is written, so the stored table keeps its earlier content.
            return;
        }
        // commit writes synchronously before returning, so the next getAccounts sees the change.
        prefs.edit().putString("accounts", array.toString()).commit();
    }
}
