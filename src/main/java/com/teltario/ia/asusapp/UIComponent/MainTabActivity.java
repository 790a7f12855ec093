/*
 * Keeps the app's session state in one private preferences file named "PREF_SESSION": each save
 * method writes one key and commits it, and each get method reads it back with a fixed default.
 * The handle to that file is static and created lazily by checkSharedPreferences, which every
 * method that touches it calls first, so the methods can be called in any order. Login data moves
 * between MyGlobalVars.loginData and a JSON string: saveLoginData serializes the map, and
 * getLoginData parses it back and refreshes MyGlobalVars.account and pwd. Message-center data is
 * stored as JSON arrays, with one key for the sender list and one prefixed key per sender for
 * messages; the "all" reader and the "all" deleter find those keys by scanning every entry. The
 * tutorial flag lives in AppFlags instead of this file.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.teltario.ia.asusapp.ArrayAndJSONUtil;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

import core.base.app.AppFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends ActivityGroup {

    /**
     * Tag passed to every LogTool entry, exit and return call in this class.
     */
    private final String className = MainTabActivity.class.getSimpleName();
    /**
     * Static, so every instance shares one handle; it stays null until checkSharedPreferences
     * first runs.
     */
    private static SharedPreferences mSharedPreferences = null;

    /**
     * The index is stored as given; getLanguage returns -1 until this has been called once, and
     * SelectLocaleAlert calls it from a background thread through MyGlobalVars.mMain.
     */
    public void saveLanguage(int index) {
        LogTool.FunctionInAndOut(className, "saveLanguage", InAndOut.In);
        checkSharedPreferences();
        SharedPreferences.Editor preEdt = mSharedPreferences.edit();
        preEdt.putInt("language", index);
        // commit() writes synchronously, so the value is on disk when the method returns.
        preEdt.commit();
        LogTool.FunctionInAndOut(className, "saveLanguage", InAndOut.Out);
    }

    public void saveLoginData() {
        LogTool.FunctionInAndOut(className, "saveLoginData", InAndOut.In);
        checkSharedPreferences();
        // JSONObject(Map) turns every entry of loginData into a JSON field, so the whole map fits
        // in one string that getLoginData can rebuild.
        JSONObject json = new JSONObject(MyGlobalVars.loginData);
        SharedPreferences.Editor preEdt = mSharedPreferences.edit();
        preEdt.putString("LOGINDATA", json.toString());
        preEdt.commit();
        LogTool.FunctionInAndOut(className, "saveLoginData", InAndOut.Out);
    }

    public void clearLoginData() {
        LogTool.FunctionInAndOut(className, "clearLoginData", InAndOut.In);
        checkSharedPreferences();
        SharedPreferences.Editor preEdt = mSharedPreferences.edit();
        // Putting null under a key is treated by SharedPreferences like removing it, so LOGINDATA
        // no longer holds saved data after this.
        preEdt.putString("LOGINDATA", null);
        preEdt.commit();
        LogTool.FunctionInAndOut(className, "clearLoginData", InAndOut.Out);
    }

    /**
     * Returns true only when the stored JSON parses and its fields are copied; any exception is
     * caught and reported as false. Parsing happens before MyGlobalVars.loginData is assigned, so
     * on failure the old map stays in place.
     */
    public boolean getLoginData() {
        LogTool.FunctionInAndOut(className, "getLoginData", InAndOut.In);
        checkSharedPreferences();
        try {
            JSONObject json2 = new JSONObject(mSharedPreferences.getString("LOGINDATA", null));
            Iterator<String> keys = json2.keys();
            HashMap<String, String> _params = new HashMap<String, String>();
            // Every value is read with getString, so the rebuilt map holds strings even if the
            // JSON held numbers or booleans.
            while (keys.hasNext()) {
                String key = keys.next();
                _params.put(key, json2.getString(key));
            }
            // Replaces the whole map, so keys that are not in the stored JSON are dropped from
            // loginData.
            MyGlobalVars.loginData = _params;
            // account and pwd change only when their keys are present; if a key is missing, the
            // previous global value is kept.
            if(MyGlobalVars.loginData.containsKey("LoginID"))
                MyGlobalVars.account = MyGlobalVars.loginData.get("LoginID");
            if(MyGlobalVars.loginData.containsKey("Password"))
                MyGlobalVars.pwd = MyGlobalVars.loginData.get("Password");
            LogTool.FunctionReturn(className, "getLoginData");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.FunctionException(className, "MainTabActivity", e);
            return false;
        }
    }

    public void saveLaunchCount(int count) {
        LogTool.FunctionInAndOut(className, "saveLaunchCount", InAndOut.In);
        checkSharedPreferences();
        SharedPreferences.Editor preEdt = mSharedPreferences.edit();
        preEdt.putInt("LaunchCount", count);
        preEdt.commit();
        LogTool.FunctionInAndOut(className, "saveLaunchCount", InAndOut.Out);
    }

    /**
     * Defaults to 1, so a launch count that was never saved reads as 1, not 0.
     */
    public int getLaunchCount() {
        LogTool.FunctionInAndOut(className, "getLaunchCount", InAndOut.In);
        checkSharedPreferences();
        LogTool.FunctionReturn(className, "getLaunchCount");
        return mSharedPreferences.getInt("LaunchCount", 1);
    }

    public void saveRemindDate(String DateTime) {
        LogTool.FunctionInAndOut(className, "saveRemindDate", InAndOut.In);
        checkSharedPreferences();
        SharedPreferences.Editor preEdt = mSharedPreferences.edit();
        preEdt.putString("RemindDate", DateTime);
        preEdt.commit();
        LogTool.FunctionInAndOut(className, "saveRemindDate", InAndOut.Out);
    }

    /**
     * Returns null until saveRemindDate has stored a value.
     */
    public String getRemindDate() {
        LogTool.FunctionInAndOut(className, "getRemindDate", InAndOut.In);
        checkSharedPreferences();
        LogTool.FunctionReturn(className, "getRemindDate");
        return mSharedPreferences.getString("RemindDate", null);
    }

    /**
     * Only ever writes true; no method in this class writes false under "cta", so after this call
     * getCTAcheck returns true.
     */
    public void saveCTAcheck() {
        LogTool.FunctionInAndOut(className, "saveCTAcheck", InAndOut.In);
        checkSharedPreferences();
        SharedPreferences.Editor preEdt = mSharedPreferences.edit();
        preEdt.putBoolean("cta", true);
        preEdt.commit();
        LogTool.FunctionInAndOut(className, "saveCTAcheck", InAndOut.Out);
    }

    public boolean getCTAcheck() {
        LogTool.FunctionInAndOut(className, "getCTAcheck", InAndOut.In);
        checkSharedPreferences();
        LogTool.FunctionReturn(className, "getCTAcheck");
        return mSharedPreferences.getBoolean("cta", false);
    }

    public int getLanguage() {
        LogTool.FunctionInAndOut(className, "getLanguage", InAndOut.In);
        checkSharedPreferences();
        LogTool.FunctionReturn(className, "getLanguage");
        return mSharedPreferences.getInt("language", -1);
    }

    public void saveTrackList(String _track) {
        LogTool.FunctionInAndOut(className, "saveLanguage", InAndOut.In);
        checkSharedPreferences();
        SharedPreferences.Editor preEdt = mSharedPreferences.edit();
        preEdt.putString("track", _track);
        preEdt.commit();
        LogTool.FunctionInAndOut(className, "saveLanguage", InAndOut.Out);
    }

    /**
     * The default "[]" lets a caller parse a list that was never saved as an empty JSON array;
     * saveTrackList stores whatever string it is given.
     */
    public String getTrackList() {
        LogTool.FunctionInAndOut(className, "getLanguage", InAndOut.In);
        checkSharedPreferences();
        LogTool.FunctionReturn(className, "getLanguage");
        return mSharedPreferences.getString("track", "[]");
    }

    public void saveHistoryList(String _history) {
        LogTool.FunctionInAndOut(className, "saveLanguage", InAndOut.In);
        checkSharedPreferences();
        SharedPreferences.Editor preEdt = mSharedPreferences.edit();
        preEdt.putString("history", _history);
        preEdt.commit();
        LogTool.FunctionInAndOut(className, "saveLanguage", InAndOut.Out);
    }

    /**
     * Same pattern as getTrackList, for the "history" key with the "[]" default.
     */
    public String geHistoryList() {
        LogTool.FunctionInAndOut(className, "getLanguage", InAndOut.In);
        checkSharedPreferences();
        LogTool.FunctionReturn(className, "getLanguage");
        return mSharedPreferences.getString("history", "[]");
    }

    /** The login the old login panel remembers: the account and its Des3-encrypted password ("" for none). */
    public void savaUserAccount(String account, String password) {
        LogTool.FunctionInAndOut(className, "savaUserAccount", InAndOut.In);
        checkSharedPreferences();
        // Both keys go through one editor and a single commit, so the account and password are
        // written together.
        mSharedPreferences.edit().putString("USER_ACCOUNT", account).putString("USER_PWD", password).commit();
    }

    public String getUserAccount() {
        checkSharedPreferences();
        return mSharedPreferences.getString("USER_ACCOUNT", "");
    }

    public String getUserAccountPWD() {
        checkSharedPreferences();
        return mSharedPreferences.getString("USER_PWD", "");
    }

    public void saveUserLoginState(boolean loggedIn) {
        LogTool.FunctionInAndOut(className, "saveUserLoginState", InAndOut.In);
        checkSharedPreferences();
        mSharedPreferences.edit().putBoolean("USER_LOGIN_STATE", loggedIn).commit();
    }

    /**
     * Opens "PREF_SESSION" in private mode on the first call only. Because the field is static,
     * later calls from any instance reuse that handle.
     */
    public void checkSharedPreferences() {
        LogTool.FunctionInAndOut(className, "checkSharedPreferences", InAndOut.In);
        if (mSharedPreferences == null) {
            mSharedPreferences = getSharedPreferences("PREF_SESSION", Context.MODE_PRIVATE);
        }
        LogTool.FunctionInAndOut(className, "checkSharedPreferences", InAndOut.Out);
    }

    public void saveNotifyUnread(int num) {
        LogTool.FunctionInAndOut(className, "saveNotifyUnread", InAndOut.In);
        checkSharedPreferences();
        SharedPreferences.Editor preEdt = mSharedPreferences.edit();
        preEdt.putInt("notifyUnread", num);
        preEdt.commit();
        LogTool.FunctionInAndOut(className, "saveNotifyUnread", InAndOut.Out);
    }

    /**
     * Returns the stored int boxed as an Integer, or 0 when nothing has been saved.
     */
    public Integer getNotifyUnread() {
        LogTool.FunctionInAndOut(className, "getNotifyUnread", InAndOut.In);
        checkSharedPreferences();
        LogTool.FunctionInAndOut(className, "getNotifyUnread", InAndOut.Out);
        return mSharedPreferences.getInt("notifyUnread", 0);
    }

    /**
     * The unread count is kept as a string; getMCUnread returns "0" when nothing has been saved.
     */
    public void saveMCUnread(String num) {
        LogTool.FunctionInAndOut(className, "saveMCUnread", InAndOut.In);
        checkSharedPreferences();
        SharedPreferences.Editor preEdt = mSharedPreferences.edit();
        preEdt.putString("mc_unread", num);
        preEdt.commit();
        LogTool.FunctionInAndOut(className, "saveMCUnread", InAndOut.Out);
    }

    /**
     * The list is converted to a JSON array by ArrayAndJSONUtil and overwrites the previous sender
     * list under one key.
     */
    public void saveMCSenderList(ArrayList<HashMap<String, String>> mcList) {
        LogTool.FunctionInAndOut(className, "saveMCSenderList", InAndOut.In);
        checkSharedPreferences();
        SharedPreferences.Editor preEdt = mSharedPreferences.edit();
        preEdt.putString("mc_senderList", ArrayAndJSONUtil.ArrayToJSON(mcList).toString());
        preEdt.commit();
        LogTool.FunctionInAndOut(className, "saveMCSenderList", InAndOut.Out);
    }

    /**
     * Every item is filed under the first item's "sender", so the list must not be empty: get(0)
     * on an empty ArrayList throws IndexOutOfBoundsException.
     */
    public void saveMCMessageList(ArrayList<HashMap<String, String>> mcList) {
        LogTool.FunctionInAndOut(className, "saveMCMessageList", InAndOut.In);
        checkSharedPreferences();
        SharedPreferences.Editor preEdt = mSharedPreferences.edit();
        JSONArray mcListJSON = ArrayAndJSONUtil.ArrayToJSON(mcList);
        // use the FIRST item's senderID to build the storage key
        String senderID = mcList.get(0).get("sender");
        // For sender "42" the key is "mc_messageList_42". getMCMessageList("42") and
        // delMCMessageList("42") build the same key, and the prefix is what the "all" methods scan
        // for.
        preEdt.putString("mc_messageList_" + senderID, mcListJSON.toString());
        preEdt.commit();
        // Debug-level output under the "mcdbg" tag showing the stored JSON and its key.
        LogTool.Message(Log.DEBUG, "mcdbg", "mcListJSON.toString()=" + mcListJSON.toString());
        LogTool.Message(Log.DEBUG, "mcdbg", "mc_messageList_" + senderID);
        LogTool.FunctionInAndOut(className, "saveMCMessageList", InAndOut.Out);
    }

    public String getMCUnread() {
        LogTool.FunctionInAndOut(className, "getMCUnread", InAndOut.In);
        checkSharedPreferences();
        mSharedPreferences.edit();
        LogTool.FunctionInAndOut(className, "getMCUnread", InAndOut.Out);
        // The default "0" is a string, to match saveMCUnread.
        return mSharedPreferences.getString("mc_unread", "0");
    }

    public ArrayList<HashMap<String, String>> getMCSenderList() {

        LogTool.FunctionInAndOut(className, "getMCSenderList", InAndOut.In);
        checkSharedPreferences();
        // null means no sender list has been saved (or it was deleted by delMCSenderList).
        String senderList = mSharedPreferences.getString("mc_senderList", null);
        
        if (senderList != null) {
            JSONArray mcListJSON = null;
            try {
                mcListJSON = new JSONArray(senderList);
            } catch (Exception e) {
                e.printStackTrace();
                return new ArrayList<HashMap<String, String>>();
            }
            return ArrayAndJSONUtil.JSONToArray(mcListJSON);
        } else
            LogTool.FunctionInAndOut(className, "getMCSenderList", InAndOut.Out);

        return new ArrayList<HashMap<String, String>>();
    }

    public ArrayList<HashMap<String, String>> getMCMessageList(String senderID) {

        LogTool.FunctionInAndOut(className, "getMCMessageList", InAndOut.In);
        checkSharedPreferences();
        // Builds its key exactly as saveMCMessageList does, so the senderID must match the
        // "sender" value used when saving.
        String messageList = mSharedPreferences.getString("mc_messageList_" + senderID, null);
        
        if (messageList != null) {
            JSONArray mcListJSON = null;
            try {
                mcListJSON = new JSONArray(messageList);
            } catch (Exception e) {
                e.printStackTrace();
                return new ArrayList<HashMap<String, String>>();
            }
            return ArrayAndJSONUtil.JSONToArray(mcListJSON);
        } else
            LogTool.FunctionInAndOut(className, "getMCMessageList", InAndOut.Out);

        return new ArrayList<HashMap<String, String>>();
    }

    /**
     * Collects one inner list per stored sender key. The result says nothing about which sender
     * each list belongs to beyond the items themselves.
     */
    public ArrayList<ArrayList<HashMap<String, String>>> getMCAllMessageList() {

        LogTool.FunctionInAndOut(className, "getMCAllMessageList", InAndOut.In);
        checkSharedPreferences();
        ArrayList<ArrayList<HashMap<String, String>>> tmpAllMsgListData = new ArrayList<ArrayList<HashMap<String, String>>>();
        // Lists are returned in the iteration order of this map; the code does not sort them.
        Map<String, ?> keys = mSharedPreferences.getAll();

        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            // Uses contains rather than a prefix check, so any key with "mc_messageList_" anywhere
            // in it is treated as a message list.
            if (entry.getKey().contains("mc_messageList_")) {
                // Get the entries of each sender.
                ArrayList<HashMap<String, String>> tmpMsgListData = new ArrayList<HashMap<String, String>>();
                LogTool.Message(Log.DEBUG, "mcdbg", "getKey = " + entry.getKey());
                try {
                    JSONArray jsonArray = new JSONArray(entry.getValue().toString());
                    tmpMsgListData.addAll(ArrayAndJSONUtil.JSONToArray(jsonArray));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Added even when parsing failed, so a malformed entry appears as an empty inner
                // list and the outer size always equals the number of matching keys.
                tmpAllMsgListData.add(tmpMsgListData);
            }
        }

        LogTool.FunctionInAndOut(className, "MainTabActivity><getMCAllMessageList", InAndOut.Out);
        return tmpAllMsgListData;
    }

    public void delMCSenderList() {

        LogTool.FunctionInAndOut(className, "delMCSenderList", InAndOut.In);
        checkSharedPreferences();
        SharedPreferences.Editor preEdt = mSharedPreferences.edit();
        preEdt.remove("mc_senderList");
        preEdt.commit();
        LogTool.FunctionInAndOut(className, "delMCSenderList", InAndOut.Out);
    }

    public void delMCMessageList(String senderID) {

        LogTool.FunctionInAndOut(className, "delMCMessageList", InAndOut.In);
        checkSharedPreferences();
        String messageList = "mc_messageList_" + senderID;
        SharedPreferences.Editor preEdt = mSharedPreferences.edit();
        preEdt.remove(messageList);
        preEdt.commit();
        LogTool.FunctionInAndOut(className, "delMCMessageList", InAndOut.Out);
    }

    public void delMCAllMessageList() {

        LogTool.FunctionInAndOut(className, "delMCAllMessageList", InAndOut.In);
        checkSharedPreferences();
        // Uses the same key scan as getMCAllMessageList; "mc_senderList" does not contain the
        // prefix and so is kept.
        Map<String, ?> keys = mSharedPreferences.getAll();

        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            if (entry.getKey().contains("mc_messageList_")) {
                // Each matching key is removed with its own editor and commit, one write per
                // sender.
                SharedPreferences.Editor preEdt = mSharedPreferences.edit();
                preEdt.remove(entry.getKey());
                preEdt.commit();
            }
        }
        LogTool.FunctionInAndOut(className, "delMCAllMessageList", InAndOut.Out);
    }
    
    /**
     * race 0 selects the screen-on key and any other value selects the screen-off key; for
     * example, race 1 and race 2 both write "noify_setting_screen_off".
     */
    public void saveNotifySetting(int race, int setting) {
        LogTool.FunctionInAndOut(className, "saveNotifySetting", InAndOut.In);
        checkSharedPreferences();
        SharedPreferences.Editor preEdt = mSharedPreferences.edit();
        if (race == 0) {
            preEdt.putInt("noify_setting_screen_on", setting);
        } else {
            preEdt.putInt("noify_setting_screen_off", setting);
        }
        preEdt.commit();
        LogTool.FunctionInAndOut(className, "saveNotifySetting", InAndOut.Out);
    }

    /**
     * Uses the same race test as saveNotifySetting; both keys default to 0 when unset.
     */
    public int getNotifySetting(int race) {
        LogTool.FunctionInAndOut(className, "getNotifySetting", InAndOut.In);
        checkSharedPreferences();
        LogTool.FunctionInAndOut(className, "getNotifySetting", InAndOut.Out);
        if (race == 0) {
            return mSharedPreferences.getInt("noify_setting_screen_on", 0);
        } else {
            return mSharedPreferences.getInt("noify_setting_screen_off", 0);
        }
    }

    /**
     * The int is stored as given under "AsusFeedAutoPlay", and the getter returns 0 when it is
     * unset.
     */
    public void saveAsusFeedAutoPlaySetting(int bool) {
        LogTool.FunctionInAndOut(className, "saveAsusFeedAutoPlaySetting", InAndOut.In);
        checkSharedPreferences();
        SharedPreferences.Editor preEdt = mSharedPreferences.edit();
        preEdt.putInt("AsusFeedAutoPlay", bool);
        preEdt.commit();
        LogTool.FunctionInAndOut(className, "saveAsusFeedAutoPlaySetting", InAndOut.Out);
    }

    public int getAsusFeedAutoPlaySetting() {
        LogTool.FunctionInAndOut(className, "getNotifySetting", InAndOut.In);
        checkSharedPreferences();
        LogTool.FunctionReturn(className, "getNotifySetting");
        return mSharedPreferences.getInt("AsusFeedAutoPlay", 0);
    }
    
    public void setTutorialPageShownAlrealy() {
        LogTool.FunctionInAndOut(className, "setTutorialPageShownAlrealy", InAndOut.In);
        // The same flag that Phone.Tutorial.TutorialPageActivity sets and reads, so all the
        // tutorial screens share it.
        AppFlags.setFlag("HAS_SHOWN_TUTORIAL", Boolean.TRUE);
        LogTool.FunctionInAndOut(className, "setTutorialPageShownAlrealy", InAndOut.Out);
    }

    /**
     * Reads the flag from AppFlags' preferences, not from "PREF_SESSION", so
     * checkSharedPreferences is not called.
     */
    public boolean isTutorialPageShownAlrealy() {
        LogTool.FunctionInAndOut(className, "isTutorialPageShownAlrealy", InAndOut.In);
        LogTool.FunctionReturn(className, "isTutorialPageShownAlrealy");
        // Returns false until a tutorial has been shown.
        return AppFlags.getPreferences().getBoolean("HAS_SHOWN_TUTORIAL", false);
    }
}
