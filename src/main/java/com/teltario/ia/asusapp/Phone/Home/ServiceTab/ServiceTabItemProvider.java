package com.teltario.ia.asusapp.Phone.Home.ServiceTab;

import com.teltario.ia.asusapp.MyApplication;
import com.teltario.ia.asusapp.Phone.LiveChat.LiveChatLobbyActivity;
import com.teltario.ia.asusapp.Phone.LiveChat.LiveChatManager;
import com.teltario.ia.asusapp.Phone.MemberCenter.ProductRegistration.ProductsRegistrationActivity;
import com.teltario.ia.asusapp.Phone.RepairCenter.RepairCenterGoogleMapActivity;
import com.teltario.ia.asusapp.Phone.RepairStatus.RepairStatusLobbyActivity;
import com.teltario.ia.asusapp.Phone.StoreManager.MapView.NearestStoreActivity;
import com.teltario.ia.asusapp.R;

import java.util.ArrayList;

/**
 * The buttons of Home's Service tab, in slot order (ServiceTabBigItemLayout shows the first four); each tag is the
 * activity class the button opens. Online chat is offered where the country has a chat server.
 */
public class ServiceTabItemProvider {
    public ArrayList<ServiceTabItem> getItems() {
        ArrayList<ServiceTabItem> items = new ArrayList<>();
        items.add(item(R.string.servicetab_location, RepairCenterGoogleMapActivity.class));
        items.add(item(R.string.servicetab_repair_status, RepairStatusLobbyActivity.class));
        items.add(item(R.string.servicetab_registration, ProductsRegistrationActivity.class));
        String chatServer = LiveChatManager.country().get("ChatServer");
        if (chatServer != null && !chatServer.isEmpty()) {
            items.add(item(R.string.servicetab_online_chat, LiveChatLobbyActivity.class));
        }
        items.add(item(R.string.servicetab_dealer_stores, NearestStoreActivity.class));
        return items;
    }

    private static ServiceTabItem item(int text, Class<?> screen) {
        return new ServiceTabItem(R.drawable.servicetab_icon, MyApplication.getAppContext().getString(text), screen);
    }
}
