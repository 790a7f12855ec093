package com.teltario.ia.asusapp.Phone.StoreManager;

/**
 * The store manager's broadcast actions and the JSON keys of its chat and booking calls. The
 * booking that a screen sends and the one the list answers use the same keys for the same fields.
 */
public final class StoreConstants {
    public static final String RELOAD_CHAT_LIST_ACTION = "com.teltario.ia.asusapp.storemanager.RELOAD_CHAT_LIST";
    public static final String CHAT_TO_STORE_ACTION = "com.teltario.ia.asusapp.storemanager.CHAT_TO_STORE";
    public static final String ACTION_APPOINTMENT = "com.teltario.ia.asusapp.storemanager.APPOINTMENT";

    public static final int RELOAD_FROM_URL = 0;
    public static final int RELOAD_FROM_FORM = 1;

    public static final String KEY_COMPANY_ID = "company_id";
    public static final String KEY_PROMOTER_ID = "promoter_no";
    public static final String KEY_USER_ID = "userid";
    public static final String KEY_NAME = "name";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_START_DATE = "startdate";
    public static final String KEY_TYPE = "type";
    public static final String KEY_STATUS = "status";
    public static final String TIME_KEY = "appointTime";
    public static final String APPOINTER_KEY = "appointer";
    public static final String APPOINTER_NAME_KEY = KEY_NAME;
    public static final String APPOINTER_PHONE_KEY = KEY_PHONE;
    public static final String NOTICE_KEY = "notice";
    public static final String MATTER_KEY = "appointMatters";
    public static final String KEY_CUSTOMER = APPOINTER_KEY;
    public static final String KEY_BOOKING_TYPE = MATTER_KEY;
    public static final String KEY_NOTE = NOTICE_KEY;
    public static final String KEY_BOOKING_TIME = TIME_KEY;

    private StoreConstants() {
    }
}
