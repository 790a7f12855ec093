/*
 * Shows one product's detail screen inside a tab group: a name, an image, a favourite star and a
 * short section list whose rows swap fragments into a content area. The product's hashed id, name
 * and image come from the launching intent, from a product lookup for message intents, or from a
 * row picked in the history dialog. Each of these paths ends in setView, which resets the section
 * list and reopens the first section, and a background write to the view history. The favourite
 * star toggles the product in the main activity's saved JSON track list, which setFavorites limits
 * to 10 entries.
 */
package com.teltario.ia.asusapp.Products.AdvancedSearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.CountryUtility;
import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Products.ProductsHistoryDialog;
import com.teltario.ia.asusapp.Products.ViewHistory;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.support.ServiceCenter.ServiceCenterDataLoader;
import com.selderio.http.CheckInternet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted as a child of a TabGroupActivity, so getParent() is cast to that type and dialogs and
 * loaders are built on the parent rather than on this activity.
 */
public class ProductsAdvancedDetailActivity extends FragmentActivity
{
    /**
     * Fragment most recently placed into the product_detail_content container by a section click
     * or startWTB.
     */
    private Fragment content = null;
    /**
     * Section labels in row order; the row position is also the switch case in the list click
     * handler, so reordering this array changes which fragment each row opens.
     */
    private String[] productsDetailListArray;
    private TabGroupActivity parentActivity;
    private Context mContext;
    private CheckInternet checkInternet;
    private ListView lv;
    private TextView name;
    private ImageView image, star;
    private RelativeLayout join_layout;
    private ProgressBar pb;
    private ImageLoader imageLoader;
    /**
     * The current product's identity; all three are passed to every section fragment under the
     * keys productHashedId, BlockImg (the name) and image.
     */
    private String productHashedId, productName, productImg;
    private ProductsFragListAdapter adapter;
    /**
     * Boxed on purpose: it stays null until setView has checked the track list, and the star click
     * does nothing while it is null.
     */
    private Boolean myLikeStatus;
    public ProductsHistoryDialog phDialog;
    private ServiceCenterDataLoader serviceCenterDataLoader;
    private final String className = ProductsAdvancedDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters: findView must create the views before setListener attaches to them, and
        // getBundle needs the list listener in place because setView simulates a click on row 0.
        super.onCreate(savedInstanceState);
        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);

        setContentView(R.layout.product_detail);

        parentActivity = (TabGroupActivity) getParent();
        mContext = this;
        checkInternet = new CheckInternet(mContext);
        imageLoader = new ImageLoader(mContext);
        findView();
        setListener();
        getBundle();

        // The dialog and the loader take the parent tab activity as their context; the shared
        // history listener below fills this screen from a picked history row.
        phDialog = new ProductsHistoryDialog(parentActivity);
        serviceCenterDataLoader = new ServiceCenterDataLoader(parentActivity);
        phDialog.setListViewListener(listener);

        LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);
    }

    @Override
    protected void onResume()
    {
        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
        super.onResume();

        // Resets the main activity's action bar on every resume: all buttons are hidden first,
        // then the search, list and setting flags are set to 1 and invalidateOptionsMenu rebuilds
        // the menu from those flags.
        MyGlobalVars.mMain.hideAllBtnOnActionBar();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 1;

        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_products));
        MyGlobalVars.mMain.actionBar.setSubtitle(null);
        // Turns off the drawer indicator and locks the drawer closed while this screen is visible.
        MyGlobalVars.mMain.mDrawerToggle.setDrawerIndicatorEnabled(false);
        MyGlobalVars.mMain.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
    }

    @Override
    protected void onPause()
    {
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
        super.onPause();
        LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
    }

    @Override
    public void onStop()
    {
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.In);
        // Dismisses a showing history dialog when the activity stops so it is not left attached to
        // a hidden screen.
        if (phDialog != null && phDialog.isShowing())
        {
            phDialog.dismiss();
        }
        super.onStop();
        LogTool.FunctionInAndOut(className, "onStop", LogTool.InAndOut.Out);
    }

    /**
     * Click handler for the history dialog's list; each history row is a map holding
     * ProductHashedId, model and image.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            LogTool.FunctionInAndOut(className, "listener", LogTool.InAndOut.In);
            // Replaces the current product with the picked history entry before the screen is
            // rebuilt.
            productHashedId = phDialog.getHistoryList().get(position).get("ProductHashedId");
            productName = phDialog.getHistoryList().get(position).get("model");
            productImg = phDialog.getHistoryList().get(position).get("image");

            // setView runs on the UI thread right away; only the history write below is moved to a
            // worker thread.
            setView();
            Thread th = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    addViewHistory();
                }
            });
            th.start();

            phDialog.dismiss();
            LogTool.FunctionInAndOut(className, "listener", LogTool.InAndOut.Out);
        }
    };

    /**
     * Builds the section labels and the list adapter; the fourth "where to buy" row is added only
     * when CountryUtility.ifWTB accepts the current language, so case 3 is reachable by a click
     * only then.
     */
    private void findView()
    {
        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);

        if (CountryUtility.ifWTB(MyGlobalVars.language))
        {
            productsDetailListArray = new String[]{getResources().getString(R.string.overview), getResources().getString(R.string.gallery), getResources().getString(R.string.specs), getResources().getString(R.string.wheretobuy)};
        }
        else
        {
            productsDetailListArray = new String[]{getResources().getString(R.string.overview), getResources().getString(R.string.gallery), getResources().getString(R.string.specs)};
        }

        lv = (ListView) findViewById(R.id.product_detail_listview);
        name = (TextView) findViewById(R.id.productName);
        join_layout = (RelativeLayout) findViewById(R.id.joinlik_layout);
        star = (ImageView) findViewById(R.id.star);
        image = (ImageView) findViewById(R.id.productimg);
        pb = (ProgressBar) findViewById(R.id.pb);
        adapter = new ProductsFragListAdapter(mContext, productsDetailListArray);
        lv.setAdapter(adapter);

        LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.Out);
    }

    /**
     * Opens the where-to-buy section directly and highlights row 3, but only when the Google Play
     * services check passes; otherwise nothing changes.
     */
    public void startWTB()
    {
        LogTool.FunctionInAndOut(className, "startWTB", LogTool.InAndOut.In);

        if (ServiceCenterDataLoader.checkGooglePlayService())
        {
            Bundle args = new Bundle();
            args.putString("productHashedId", productHashedId);
            args.putString("BlockImg", productName);
            args.putString("image", productImg);

            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            content = new ProductsWhereToBuyFragment();
            content.setArguments(args);
            ft.replace(R.id.product_detail_content, content, content.getClass().getSimpleName());
            ft.addToBackStack(null);
            ft.commit();

            adapter.setSelectedIndex(3);
            adapter.notifyDataSetChanged();
        }

        LogTool.FunctionInAndOut(className, "startWTB", LogTool.InAndOut.Out);
    }

    /**
     * Wires the section list and the favourite star.
     */
    private void setListener()
    {
        LogTool.FunctionInAndOut(className, "setListener", LogTool.InAndOut.In);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // A click on the row that is already selected is ignored, so the same fragment is
                // not stacked twice; setView sets the selection to -1 first so its row-0 click
                // still gets through.
                if (position != adapter.getSelectedIndex())
                {
                    Bundle args = new Bundle();
                    args.putString("productHashedId", productHashedId);
                    args.putString("BlockImg", productName);
                    args.putString("image", productImg);

                    final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    // Each case builds a new fragment with the same arguments, replaces the
                    // container and adds the change to the back stack, so Back returns to the
                    // previous section.
                    switch (position)
                    {
                        case 0:
                            content = new ProductsOverViewFragment();
                            content.setArguments(args);
                            ft.replace(R.id.product_detail_content, content, content.getClass().getSimpleName());
                            ft.addToBackStack(null);
                            ft.commit();
                            break;
                        case 1:
                            content = new ProductsGalleryFragment();
                            content.setArguments(args);
                            ft.replace(R.id.product_detail_content, content, content.getClass().getSimpleName());
                            ft.addToBackStack(null);
                            ft.commit();
                            break;
                        case 2:
                            content = new ProductsSpecsFragment();
                            content.setArguments(args);
                            ft.replace(R.id.product_detail_content, content, content.getClass().getSimpleName());
                            ft.addToBackStack(null);
                            ft.commit();
                            break;
                        case 3:
                            content = new ProductsWhereToBuyFragment();
                            content.setArguments(args);
                            ft.replace(R.id.product_detail_content, content, content.getClass().getSimpleName());
                            ft.addToBackStack(null);
                            ft.commit();
                            break;
                        default:
                            break;
                    }

                    // Moves the highlight to the clicked row; notifyDataSetChanged makes getView
                    // redraw rows with the highlight layout.
                    adapter.setSelectedIndex(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        join_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Needs a known favourite state and a working connection; the connection check
                // also shows a toast when it fails.
                if (myLikeStatus != null && checkInternet.checkInternetConnectionShowToast())
                {
                    // The track-list update runs off the UI thread; setFavorites re-reads the list
                    // and sets myLikeStatus, which the star then shows.
                    Thread th = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setTrace();
                            // Skips the star update when the activity is already finishing.
                            if (!isFinishing())
                            {
                                parentActivity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (myLikeStatus) {
                                            star.setImageResource(R.drawable.star_p);
                                        }
                                        else {
                                            star.setImageResource(R.drawable.star_n);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    th.start();
                }
            }
        });

        LogTool.FunctionInAndOut(className, "setListener", LogTool.InAndOut.Out);
    }

    /**
     * Refreshes the header for the current product and reopens the first section.
     */
    private void setView()
    {
        LogTool.FunctionInAndOut(className, "setView", LogTool.InAndOut.In);
        // Clears the selection so the simulated click on row 0 is not taken as a repeat, and the
        // overview fragment is loaded again for the new product.
        adapter.setSelectedIndex(-1);
        name.setText(productName);
        // Reads the favourite state from the saved track list so the star matches it; this also
        // makes the star clickable.
        myLikeStatus = checkFavorites();
        star.setImageResource(myLikeStatus ? R.drawable.star_p : R.drawable.star_n);
        imageLoader.DisplayImage(productImg, image, pb);
        lv.performItemClick(null, 0, 0);
        LogTool.FunctionInAndOut(className, "setView", LogTool.InAndOut.Out);
    }

    /**
     * Synchronized so that two quick star taps run their read, change and save of the track list
     * one after the other.
     */
    private synchronized void setTrace()
    {
        LogTool.FunctionInAndOut(className, "setTrace", LogTool.InAndOut.In);
        try
        {
            setFavorites(myLikeStatus);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            LogTool.FunctionException(className, "setTrace", e);
        }
        LogTool.FunctionInAndOut(className, "setTrace", LogTool.InAndOut.Out);
    }

    /**
     * Returns true when any entry of the saved track list has a ProductHashedId equal to the
     * current product's; a null list gives false.
     */
    private boolean checkFavorites()
    {
        LogTool.FunctionInAndOut(className, "checkFavorites", LogTool.InAndOut.In);

        Boolean Bfavorites = false;
        String trackList = MyGlobalVars.mMain.getTrackList();
        if (trackList != null)
        {
            JSONArray JArray = null;
            try
            {
                JArray = new JSONArray(trackList);
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
                LogTool.FunctionException(className, "checkFavorites", e1, 0);
            }
            // Entries without a ProductHashedId string make getString throw; that entry is logged
            // and skipped and the loop goes on.
            for (int i = 0; i < JArray.length(); i++)
            {
                try
                {
                    String Jname = JArray.getJSONObject(i).getString("ProductHashedId");
                    if (Jname.equals(productHashedId))
                    {
                        Bfavorites = true;
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
                    LogTool.FunctionException(className, "checkFavorites", e, 1);
				}
			}
		}

		// Unboxes the Boolean into the primitive return value.
		return Bfavorites ? true : false;
	}

	/**
	 * Toggles the current product in the saved track list: true (now tracked) removes every
	 * matching entry, false appends a new entry, and the result is saved.
	 */
	private void setFavorites(boolean isTracked) throws JSONException
	{
        LogTool.FunctionInAndOut(className, "setFavorites", LogTool.InAndOut.In);
		String trackList = MyGlobalVars.mMain.getTrackList();
        JSONArray JArray = new JSONArray(trackList);

        JSONArray tmpJArray = new JSONArray();
		// The flag is the state before the tap, so a tracked product is removed and an untracked
		// one is added.
		if (isTracked)
		{
			for (int i = 0; i < JArray.length(); i++)
			{
				try
				{
					JSONObject tmpJObject = JArray.getJSONObject(i);
					String Jname = tmpJObject.optString("ProductHashedId");
					if (!Jname.equals(productHashedId))
					{
                        // Rebuilds the list from every entry except those matching this product.
                        tmpJArray.put(tmpJObject);
                    }
				}
				catch (JSONException e)
				{
					e.printStackTrace();
                    LogTool.FunctionException(className, "setFavorites", e, 0);
				}
			}
            // The filtered copy replaces the list that will be saved.
            JArray = tmpJArray;
        }
		else
		{
            try
			{
				JSONObject data = new JSONObject();
				data.put("ProductHashedId", productHashedId);
				data.put("model", productName);
                data.put("image", productImg);

                // New entries go at the end, so the first entry is the oldest.
                JArray.put(data);
                LogTool.Message(Log.DEBUG, "selderio", "data = " + tmpJArray);
            }
			catch (JSONException e)
			{
                e.printStackTrace();
                LogTool.FunctionException(className, "setFavorites", e, 1);
            }
        }

        // keep at most 10 tracked products, dropping the oldest
        if(JArray.length()>10){
            // Only one entry is dropped per call; for example, 10 saved entries plus one appended
            // give 11, index 0 is removed and 10 are saved.
            JArray = remove(0, JArray);
        }
		String JString = JArray.toString();
		MyGlobalVars.mMain.saveTrackList(JString);
        // Re-reads the saved list so myLikeStatus reflects what was actually stored.
        myLikeStatus = checkFavorites();
        LogTool.FunctionInAndOut(className, "setFavorites", LogTool.InAndOut.Out);
	}


    /**
     * Returns a new JSONArray without the entry at idx; the index refers to the list from asList,
     * which holds only object entries.
     */
    private JSONArray remove(final int idx, final JSONArray from) {
        LogTool.FunctionInAndOut(className, "remove", LogTool.InAndOut.In);
        // An idx outside the list makes remove throw IndexOutOfBoundsException.
        final List<JSONObject> objs = asList(from);
        objs.remove(idx);

        JSONArray ja = new JSONArray();
        for (JSONObject obj : objs) {
            ja.put(obj);
        }
        LogTool.FunctionReturn(className, "remove");
        return ja;
    }

    /**
     * Copies the array into a list of its JSONObject entries, keeping their order.
     */
    private List<JSONObject> asList(final JSONArray ja) {
        LogTool.FunctionInAndOut(className, "asList", LogTool.InAndOut.In);
        final int len = ja.length();
        final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
        for (int i = 0; i < len; i++) {
            // optJSONObject gives null for entries that are not objects; those are left out, so
            // the result can be shorter than the array.
            final JSONObject obj = ja.optJSONObject(i);
            if (obj != null) {
                result.add(obj);
            }
        }
        LogTool.FunctionReturn(className, "asList");
        return result;
    }

	/**
	 * Loads the product identity from the launching intent along one of two paths, chosen by the
	 * intent action.
	 */
	private void getBundle()
	{
	    LogTool.FunctionInAndOut(className, "getBundle", LogTool.InAndOut.In);
		Intent i = getIntent();
        // A "fromMsgIntent" action carries only a hashID, so the name and image are fetched on a
        // worker thread before the view is built.
        if (i.getAction() != null && i.getAction().contentEquals("fromMsgIntent")) {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    productHashedId = i.getStringExtra("hashID");
                    HashMap<String, String> product_info = new HashMap<String, String>();
                    try {
                        // A network lookup; if it throws, the exception is logged, setView never
                        // runs, and the star stays inactive because myLikeStatus remains null.
                        product_info = MyGlobalVars.Api.getProduct_Information_xml(productHashedId);
                        productName = product_info.get("model_name");
                        productImg = product_info.get("Image");
                        addViewHistory();
                        // View updates must run on the UI thread, so setView is posted there after
                        // the lookup and the history write.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setView();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogTool.FunctionException(className, "getBundle", e);
                    }
                }
            });
            th.start();
        }else{
            // Otherwise the intent already holds all three values, with the name stored under
            // BlockImg, so the view is built at once and only the history write goes to a worker
            // thread.
            productHashedId = i.getStringExtra("productHashedId");
            productName = i.getStringExtra("BlockImg");
            productImg = i.getStringExtra("image");

            setView();
            Thread th = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    addViewHistory();
                }
            });
            th.start();
        }
		LogTool.FunctionInAndOut(className, "getBundle", LogTool.InAndOut.Out);
	}

    /**
     * Records the current product in the view history through ViewHistory.updateJSONArray; callers
     * run it on worker threads.
     */
    private void addViewHistory()
    {
        LogTool.FunctionInAndOut(className, "addViewHistory", LogTool.InAndOut.In);
        ViewHistory _VH = new ViewHistory(mContext);
        _VH.updateJSONArray(productHashedId, productName, productImg);
        LogTool.FunctionInAndOut(className, "addViewHistory", LogTool.InAndOut.Out);
    }

    /**
     * List adapter for the section labels that highlights one selected row.
     */
    class ProductsFragListAdapter extends BaseAdapter
	{
		private Context mContext;
		private String[] data;
        /**
         * -1 means that no row is highlighted.
         */
        private int onSelectedIndex = -1;

        private final String className = ProductsFragListAdapter.class.getSimpleName();

        public ProductsFragListAdapter(Context mContext, String[] data)
		{
            LogTool.FunctionInAndOut(className, "ProductsFragListAdapter", LogTool.InAndOut.In);
			this.mContext = mContext;
			this.data = data;
            LogTool.FunctionInAndOut(className, "ProductsFragListAdapter", LogTool.InAndOut.Out);
        }

		public void setSelectedIndex(int index)
		{
            LogTool.FunctionInAndOut(className, "setSelectedIndex", LogTool.InAndOut.In);
            onSelectedIndex = index;
            LogTool.FunctionInAndOut(className, "setSelectedIndex", LogTool.InAndOut.Out);
        }

        public int getSelectedIndex()
        {
            LogTool.FunctionInAndOut(className, "getSelectedIndex", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getSelectedIndex");
            return onSelectedIndex;
        }

        @Override
        public int getCount()
        {
            LogTool.FunctionInAndOut(className, "getCount", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getCount");
            return data.length;
        }

		@Override
        public Object getItem(int position)
		{
            LogTool.FunctionInAndOut(className, "getItem", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getItem");
            return data[position];
        }

        @Override
        public long getItemId(int position)
		{
            LogTool.FunctionInAndOut(className, "getItemId", LogTool.InAndOut.In);
            LogTool.FunctionReturn(className, "getItemId");
            // Every row gets id 0; the click handler uses the position instead.
            return 0;
        }

        /**
         * Each call inflates a new row view and does not reuse convertView; the selected position
         * gets the highlight layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
		{
            LogTool.FunctionInAndOut(className, "getView", LogTool.InAndOut.In);
            View v;
            LayoutInflater inflater = LayoutInflater.from(mContext);
            if (position != onSelectedIndex)
            {
                v = inflater.inflate(R.layout.product_fraglist_adapter, null);
            }
            else
            {
                v = inflater.inflate(R.layout.product_fraglist_adapter_highlight, null);
            }
            TextView tv = (TextView) v.findViewById(R.id.text1);
            tv.setText(data[position]);

            LogTool.FunctionReturn(className, "getView");
            return v;
        }
    }
}
