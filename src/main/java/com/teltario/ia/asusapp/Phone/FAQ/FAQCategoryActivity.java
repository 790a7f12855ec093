/*
 * Shows the FAQ categories as a vertical list with dividers and opens the question list for the
 * tapped category. onCreate attaches the presenter and then sets the layout, which triggers
 * onContentChanged. There the list is wired to the adapter and the click helper before
 * presenter.load() runs, so the presenter is already attached when loading starts. It is detached
 * again in onDestroy.
 */
package com.teltario.ia.asusapp.Phone.FAQ;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ia.asusapp.ActivityCallbacks;
import com.teltario.ia.asusapp.BaseAppbarActivity;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.util.ItemClickHelper;

import core.shared.app.api.model.FaqCategoryItem;

public class FAQCategoryActivity extends BaseAppbarActivity implements ActivityCallbacks {

    private FAQCategoryAdapter categoryAdapter = new FAQCategoryAdapter();
    private FAQCategoryPresenter presenter = new FAQCategoryPresenter();

    @Override
    protected int getTitleResId() {
        return R.string.phone_home_faq;
    }

    @Override
    public void onContentChanged() {
        // Runs when setContentView installs the layout, so the RecyclerView exists here. A click
        // position indexes straight into the adapter's item list.
        RecyclerView faqList = (RecyclerView) findViewById(R.id.faq_title_rv);

        faqList.setLayoutManager(new LinearLayoutManager(faqList.getContext()));
        faqList.addItemDecoration(new DividerItemDecoration(faqList.getContext(), DividerItemDecoration.VERTICAL));
        faqList.setAdapter(categoryAdapter);

        ItemClickHelper.attach(faqList).setOnItemClickListener(new ItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                FAQQuestionListActivity.start(FAQCategoryActivity.this,
                        (FaqCategoryItem) categoryAdapter.getItems().get(position));
            }
        });

        presenter.load();
    }

    public static void start(FragmentActivity activity) {
        Intent intent = new Intent(activity, FAQCategoryActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance already in the task and drops the
        // activities above it, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attached before setContentView because that call runs onContentChanged, which starts
        // loading.
        presenter.attach(this);
        setContentView(R.layout.faq_category_activity);
    }

    @Override
    protected void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

}
