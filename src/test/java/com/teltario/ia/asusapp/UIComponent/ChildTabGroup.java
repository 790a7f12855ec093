package com.teltario.ia.asusapp.UIComponent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab group whose children run under Robolectric (its LocalActivityManager cannot start them):
 * each child it is asked to start is built with this group as its parent and kept in order.
 */
public class ChildTabGroup extends TabGroupActivity {
    public final List<Activity> children = new ArrayList<Activity>();
    /** Every intent the group was asked to start; with run off, children are only recorded. */
    public final List<Intent> intents = new ArrayList<Intent>();
    public boolean run = true;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();

    @Override
    @SuppressWarnings("unchecked")
    public void startChildActivity(String id, Intent intent) {
        intents.add(intent);
        if (!run) {
            return;
        }
        try {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
            shadowOf(c.get()).setParent(this);
            controllers.add(c);
            children.add(c.setup().get());
            mIdList.add(id);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Leaves the newest child (pause, stop, destroy), as the back key does. */
    public void closeTop() {
        controllers.remove(controllers.size() - 1).pause().stop().destroy();
        children.remove(children.size() - 1);
        mIdList.remove(mIdList.size() - 1);
    }

    /** The newest child, of the type asked for. */
    public <T extends Activity> T top(Class<T> type) {
        return type.cast(children.get(children.size() - 1));
    }

    /** A group and its first child, started with the given intent. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ChildTabGroup group = Robolectric.buildActivity(ChildTabGroup.class).setup().get();
        group.startChildActivity(type.toString(), intent.setClass(group, type));
        return group.top(type);
    }

    /** A child screen holding one framework fragment, as the old hub's drawer pages hold theirs. */
    public static class Host extends Activity {
    }

    /** Shows fragment in a Host child of a new group. */
    public static <F extends android.app.Fragment> F host(F fragment) {
        Host host = start(Host.class, new Intent());
        android.widget.FrameLayout frame = new android.widget.FrameLayout(host);
        frame.setId(android.R.id.content + 1);
        host.setContentView(frame);
        host.getFragmentManager().beginTransaction().add(frame.getId(), fragment).commitNow();
        return fragment;
    }
}
