/*
 * Inflates a ListView of languages from R.array.language_table. On a tap it marks the row, maps
 * the row's position to a locale through CountryUtility, saves and applies that locale, starts the
 * tutorial if it has not been shown yet, and finishes the host activity.
 */
package com.teltario.ia.asusapp.Phone.Setting;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.Tutorial.TutorialPageActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.Locale;

import core.base.app.settings.AppSettings;

/**
 * The language list of LangSettingActivity: the row tapped is stored and applied as the app's
 * country, then the tutorial follows if it was not shown yet, and the screen closes.
 */
public class LanguageFragment extends Fragment {
    private final String tag = "LanguageFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogTool.log(tag, "onCreateView", LogTool.InAndOut.In);
        ListView lv = (ListView) inflater.inflate(R.layout.language_setting, container, false);
        final LanguageAdapter adapter = new LanguageAdapter(getActivity(), MyGlobalVars.language,
                getResources().getStringArray(R.array.language_table), 0);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setIndex(position);
                // The tapped position goes straight to CountryUtility.returnLocale, so the row
                // order of language_table and the positions that method maps have to line up.
                Locale locale = CountryUtility.returnLocale(position);
                // Saving before applying keeps the choice across restarts as well as making it
                // take effect now.
                AppSettings.saveLocale(locale);
                AppSettings.applyLocale(locale);
                // The activity is read at tap time, inside the click, not when the view was
                // created.
                Activity activity = getActivity();
                // The tutorial is started before finish, so it opens while this screen closes;
                // when it was already shown, the screen just closes.
                if (!TutorialPageActivity.hasShownTutorial()) {
                    TutorialPageActivity.start(activity);
                }
                activity.finish();
            }
        });
        LogTool.log(tag, "onCreateView", LogTool.InAndOut.Out);
        return lv;
    }
}
