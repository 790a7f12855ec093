/*
 * Edits message lists held as ArrayLists of string maps: title lists are matched on each entry's
 * Sender_Cus_ID value and detail lists on its id value. The add and delete methods change the list
 * passed in and return that same list, while isMsgListChanged compares two lists by one key. Apart
 * from logging, the methods work only on their arguments.
 */
package com.teltario.ia.asusapp.notify;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.MainTabActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class NotifyUtils extends MainTabActivity {

    private final String className = NotifyUtils.class.getSimpleName();

    /**
     * The first entry whose Sender_Cus_ID equals the new item's sender value is removed and the
     * new item is appended, so an existing sender moves to the end of the list. With no match the
     * item is simply appended. Matching is exact and case-sensitive.
     */
    public ArrayList<HashMap<String, String>> addItemToTitleList(
            HashMap<String, String> newItem,
            ArrayList<HashMap<String, String>> List) {
        LogTool.FunctionInAndOut(className, "addTitleItemToList", LogTool.InAndOut.In);

        String senderID = newItem.get("sender");

        for (int i = 0; i < List.size(); i++) {
            if (List.get(i).get("Sender_Cus_ID").contentEquals(senderID)) {
                List.remove(i);
                List.add(newItem);

                LogTool.FunctionReturn(className, "addTitleItemToList", 0);

                return List;
            }
        }

        List.add(newItem);

        LogTool.FunctionReturn(className, "addTitleItemToList", 1);

        return List;
    }

    /**
     * Only the first entry whose Sender_Cus_ID equals sender_id is removed; with no match the list
     * comes back unchanged.
     */
    public ArrayList<HashMap<String, String>> delItemFromTitleList(
            String sender_id, ArrayList<HashMap<String, String>> List) {
        LogTool.FunctionInAndOut(className, "delTitleItemToList", LogTool.InAndOut.In);

        for (int i = 0; i < List.size(); i++) {
            if (List.get(i).get("Sender_Cus_ID").contentEquals(sender_id)) {
                List.remove(i);

                LogTool.FunctionReturn(className, "delItemFromTitleList", 0);

                return List;

            }
        }

        LogTool.FunctionReturn(className, "delItemFromTitleList", 1);

        return List;
    }

    public ArrayList<HashMap<String, String>> delItemFromDetailList(
            ArrayList<String> delList, ArrayList<HashMap<String, String>> List) {
        LogTool.FunctionInAndOut(className, "delDetailItemFromList", LogTool.InAndOut.In);

        // For each id in delList the whole list is scanned, and scanning goes on after a removal,
        // unlike in the single-id overload.
        for (int j = 0; j < delList.size(); j++) {
            for (int i = 0; i < List.size(); i++) {
                if (List.get(i).get("id").contentEquals(delList.get(j))) {
                    List.remove(i);

                    LogTool.FunctionReturn(className, "delItemFromDetailList", 0);

                }
            }
        }

        LogTool.FunctionReturn(className, "delItemFromDetailList", 1);

        return List;
    }

    /**
     * Only the first entry whose id equals message_id is removed.
     */
    public ArrayList<HashMap<String, String>> delItemFromDetailList(
            String message_id, ArrayList<HashMap<String, String>> List) {
        LogTool.FunctionInAndOut(className, "delDetailItemFromList", LogTool.InAndOut.In);

        for (int i = 0; i < List.size(); i++) {
            if (List.get(i).get("id").contentEquals(message_id)) {
                List.remove(i);

                LogTool.FunctionReturn(className, "delItemFromDetailList", 0);

                return List;

            }
        }

        LogTool.FunctionReturn(className, "delItemFromDetailList", 1);

        return List;
    }

    /**
     * A null or empty list on either side counts as changed, even when both are empty, and so does
     * any size difference. Otherwise each old value under key must equal some new value under key.
     * Only old values are checked and order is ignored, so old [a, a] against new [a, b] and old
     * [a, b] against new [b, a] both count as unchanged.
     */
    public Boolean isMsgListChanged(ArrayList<HashMap<String, String>> oldList,
                                    ArrayList<HashMap<String, String>> newList, String key) {
        LogTool.FunctionInAndOut(className, "isMsgListChanged", LogTool.InAndOut.In);

        if (oldList == null || oldList.isEmpty() || newList == null || newList.isEmpty())
        {
            LogTool.FunctionReturn(className, "isMsgListChanged", 2);

            return true;
        }

        if (oldList.size() != newList.size())
        {
            LogTool.FunctionReturn(className, "isMsgListChanged", 2);

            return true;
        }

        for (int i = 0; i < oldList.size(); i++) {
            Boolean isMatch = false;
            String oldValue = oldList.get(i).get(key);

            for (int j = 0; j < newList.size(); j++) {
                String newValue = newList.get(j).get(key);

                if (oldValue.contentEquals(newValue))
                    isMatch = true;
            }

            if (!isMatch) {
                LogTool.FunctionReturn(className, "isMsgListChanged", 0);

                return true;

            }

        }

        LogTool.FunctionReturn(className, "isMsgListChanged", 1);

        return false;
    }
}
