package com.abc.sdk.login.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.abc.sdk.common.entity.AccountInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Accounts logged in on this device, oldest first; the last one saved is the last account, which
 * the login screens prefill and the startup auto-login replays.
 */
public class AccountCache {

    /** Type given to accounts saved after a password is set. */
    public static int accountType = 1;

    public static class AccountRecord {
        public String username;
        public String password;
        public int type;
        public long time;

        public AccountRecord(String username, String password, int type) {
            this(username, password, type, System.currentTimeMillis());
        }

        public AccountRecord(String username, String password, int type, long time) {
            this.username = username;
            this.password = password;
            this.type = type;
            this.time = time;
        }
    }

    /** null when no account was saved. */
    public static AccountInfo getLastAccount(Context c) {
        ArrayList<AccountRecord> list = getAccounts(c, false);
        if (list.isEmpty()) {
            return null;
        }
        AccountRecord r = list.get(list.size() - 1);
        return new AccountInfo(r.username, r.password, r.type);
    }

    /**
     * @param withPassword true lists only the accounts that have a password
     */
    public static synchronized ArrayList<AccountRecord> getAccounts(Context c, boolean withPassword) {
        ArrayList<AccountRecord> list = new ArrayList<AccountRecord>();
        try {
            JSONArray array = new JSONArray(prefs(c).getString("accounts", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                AccountRecord r = new AccountRecord(o.optString("username"), o.optString("password"),
                        o.optInt("type"), o.optLong("time"));
                if (!withPassword || r.password.length() > 0) {
                    list.add(r);
                }
            }
        } catch (JSONException e) {
            // an unreadable cache reads as empty
        }
        return list;
    }

    /** Adds the account, or moves it to the end, as the last account. */
    public static synchronized void save(Context c, AccountRecord record) {
        ArrayList<AccountRecord> list = without(c, record.username);
        list.add(record);
        write(c, list);
    }

    public static synchronized void removeAccount(Context c, AccountRecord record) {
        write(c, without(c, record.username));
    }

    private static ArrayList<AccountRecord> without(Context c, String username) {
        ArrayList<AccountRecord> list = getAccounts(c, false);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).username.equals(username)) {
                list.remove(i);
            }
        }
        return list;
    }

    private static void write(Context c, ArrayList<AccountRecord> list) {
        JSONArray array = new JSONArray();
        try {
            for (AccountRecord r : list) {
                array.put(new JSONObject().put("username", r.username).put("password", r.password)
                        .put("type", r.type).put("time", r.time));
            }
        } catch (JSONException e) {
            return;
        }
        prefs(c).edit().putString("accounts", array.toString()).commit();
    }

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("abc_account_cache", Context.MODE_PRIVATE);
    }
}
