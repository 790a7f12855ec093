package com.teltario.ia.asusapp.UIComponent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/**
 * Test helper: Robolectric cannot run an embedded activity, so a tab group's (or a TabHost's)
 * LocalActivityManager starts each child as a Robolectric activity whose parent is the group.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
    @RealObject
    private LocalActivityManager real;
    private final HashMap<String, Activity> children = new HashMap<>();
    private Activity current;

    @Implementation
    @SuppressWarnings("unchecked")
    protected Window startActivity(String id, Intent intent) {
        Activity child = children.get(id);
        // As the framework: the running child is kept for an intent to the same screen, unless clear-top.
        if (child == null || !child.getIntent().filterEquals(intent) || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            try {
                Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
                org.robolectric.android.controller.ActivityController<Activity> c = Robolectric.buildActivity(type, intent);
                shadowOf(c.get()).setParent(ReflectionHelpers.<Activity>getField(real, "mParent"));
                child = c.create().start().postCreate(null).resume().get();
            } catch (ClassNotFoundException e) {
                return null; // a screen of another part, not in the build yet
            }
            children.put(id, child);
        }
        current = child;
        return child.getWindow();
    }

    @Implementation
    protected Activity getActivity(String id) {
        return children.get(id);
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return current;
    }

    @Implementation
    protected Window destroyActivity(String id, boolean finish) {
        Activity child = children.remove(id);
        return child == null ? null : child.getWindow();
    }

    @Implementation
    protected void removeAllActivities() {
        children.clear();
        current = null;
    }
}
