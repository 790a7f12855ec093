/*
 * Lists the FAQ questions of one category, taken from the FaqCategoryItem that start() passes, and
 * opens a tapped question's url in a browser. The layout set in onCreate triggers
 * onContentChanged. That method reads the category, wires the incremental-loading list and asks
 * the presenter for the first load by the item's key. The list then requests later pages through
 * onLoadMore, using the category id and the page counter. The presenter is attached before the
 * layout is set and detached in onDestroy.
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
import com.teltario.ia.asusapp.Component.SupportIncrementalLoadingRecyclerView;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LaunchBrowser;
import com.teltario.ia.asusapp.util.ItemClickHelper;

import core.shared.app.api.model.FaqCategoryItem;
import core.shared.app.api.model.FaqQuestionItem;

public class FAQQuestionListActivity extends BaseAppbarActivity implements ActivityCallbacks, SupportIncrementalLoadingRecyclerView.OnBackgroundLoadingListener {

    private String categoryTitle = "";
    private FAQQuestionPresenter presenter = new FAQQuestionPresenter();
    private FAQQuestionAdapter adapter = new FAQQuestionAdapter();
    private SupportIncrementalLoadingRecyclerView recyclerView;

    /**
     * Next page number to request. It starts at 1 and advances after each onLoadMore call.
     */
    private int page = 1;
    private String categoryId = "";

    @Override
    protected String getTitleText() {
        return categoryTitle;
    }

    @Override
    public void onContentChanged() {


        // Read under the same extra key that start() writes. If the extra is missing, the title
        // and id stay empty and the first load at the end of this method is skipped.
        FaqCategoryItem item = (FaqCategoryItem) getIntent().getSerializableExtra("FaqCategoryItem");

        if (item != null) {
            this.categoryTitle = item.title;
            this.categoryId = item.id;
        }


        recyclerView = (SupportIncrementalLoadingRecyclerView) findViewById(R.id.faq_quest_lv);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        // The list calls back onLoadMore on this activity when it needs more rows.
        recyclerView.setOnBackgroundLoadingListener(this);
        recyclerView.setAdapter(adapter);

        ItemClickHelper.attach(recyclerView).setOnItemClickListener(new ItemClickHelper.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The click position indexes the adapter's list, and that question's url is handed
                // to LaunchBrowser.
                LaunchBrowser.loadFromURL(FAQQuestionListActivity.this,
                        ((FaqQuestionItem) adapter.getItems().get(position)).url);
            }
        });

        if (item != null) {
            presenter.load(item.key);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.attach(this);
        setContentView(R.layout.faq_question_activity);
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

    @Override
    public void onLoadMore(SupportIncrementalLoadingRecyclerView load) {
        // The post-increment sends the current value, so the first call requests page 1 and the
        // second requests page 2.
        presenter.loadPage(categoryId, page++);
    }

    public static void start(FragmentActivity activity, FaqCategoryItem item) {
        Intent intent = new Intent(activity, FAQQuestionListActivity.class);
        intent.putExtra("FaqCategoryItem", item);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

}
