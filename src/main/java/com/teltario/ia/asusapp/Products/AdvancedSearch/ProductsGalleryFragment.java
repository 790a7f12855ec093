/*
 * Shows a swipeable gallery of product images with a row of dot indicators. onCreateView reads
 * productHashedId from the arguments and starts LoadProductPictures, which calls the product
 * information API off the UI thread under a loading dialog. On success, if the shared
 * MyGlobalVars.productInformationArray is non-empty, it attaches a ProductsGalleryViewPagerAdapter
 * and builds one dot per entry. A page listener keeps only the dot for the current page enabled.
 */
package com.teltario.ia.asusapp.Products.AdvancedSearch;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teltario.ia.asusapp.ImageLoader.ImageLoader;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;

public class ProductsGalleryFragment extends Fragment{
	
	private final String              className = ProductsGalleryFragment.class.getSimpleName();
	
	private Context mContext;
	
	private ViewPager mPager;
	private LinearLayout layout;
	
	private ImageLoader imageLoader;
	
	private LoadingProgressDialog loadingDialog;
	
	private LoadProductPictures loadTask;
	
	private String productHashedId;
	
	@Override
	public void onAttach(Activity activity) {
		LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.In);
		
		super.onAttach(activity);
		// The context is the host activity's parent, not the host, and the cast below throws
		// unless that parent is a TabGroupActivity; onCreate depends on this being set before it
		// builds the ImageLoader.
		mContext = activity.getParent();
		TabGroupActivity parentActivity = (TabGroupActivity) activity.getParent();
		
		loadingDialog     = new LoadingProgressDialog(parentActivity);
		
		LogTool.FunctionInAndOut(className, "onAttach", LogTool.InAndOut.Out);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.In);
		
		super.onCreate(savedInstanceState);
		
		imageLoader = new ImageLoader(mContext);
		
		LogTool.FunctionInAndOut(className, "onCreate", LogTool.InAndOut.Out);	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogTool.FunctionInAndOut(className, "onCreateView", LogTool.InAndOut.In);
		
		View v = inflater.inflate(R.layout.products_gallery, container, false);
		
		findView(v);
		// Arguments must carry "productHashedId" before the task below starts, because
		// doInBackground sends it to the API.
		getBundle();
		
		// A new task is started each time the view is created; onDestroyView cancels the one still
		// referenced.
		loadTask = new LoadProductPictures();
		loadTask.execute();
		
		LogTool.FunctionReturn(className, "onCreateView");
		return v;
	}

	@Override
	public void onPause() {
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.In);
		
		super.onPause();
		
		LogTool.FunctionInAndOut(className, "onPause", LogTool.InAndOut.Out);
	}

	@Override
	public void onResume() {
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.In);
		
		super.onResume();
		
		LogTool.FunctionInAndOut(className, "onResume", LogTool.InAndOut.Out);
	}

	@Override
	public void onDestroyView() {
		LogTool.FunctionInAndOut(className, "onDestroyView", LogTool.InAndOut.In);
		
		if (loadTask != null)
		{
			// cancel(false) lets a running API call finish but stops onPostExecute from running,
			// so the dialog is dismissed here instead.
			loadTask.cancel(false);
			loadTask = null;
			loadingDialog.dismiss();
		}
		
		// The image cache is cleared both when the view goes and again in onDestroy.
		imageLoader.clearCache();
		
		super.onDestroyView();
		
		LogTool.FunctionInAndOut(className, "onDestroyView", LogTool.InAndOut.Out);
	}

	@Override
	public void onDestroy() {
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.In);
		
		imageLoader.clearCache();
		
		super.onDestroy();
		
		LogTool.FunctionInAndOut(className, "onDestroy", LogTool.InAndOut.Out);
	}
	
	private void getBundle()
	{
		LogTool.FunctionInAndOut(className, "getBundle", LogTool.InAndOut.In);
		
		Bundle bundle = getArguments();
    	productHashedId = bundle.getString("productHashedId");
		
		LogTool.FunctionInAndOut(className, "getBundle", LogTool.InAndOut.Out);
	}
	
	private void findView(View v)
	{
		LogTool.FunctionInAndOut(className, "findView", LogTool.InAndOut.In);
		
		mPager  = (ViewPager) v.findViewById(R.id.pager);
		layout  = (LinearLayout) v.findViewById(R.id.products_dot);
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// Enables exactly the dot whose index equals the selected page, which relies on
				// the dots being added in page order.
				for(int x=0; x<layout.getChildCount(); x++){
		        	layout.getChildAt(x).setEnabled(x==position);
		        }
			}
		});
	}

	private class LoadProductPictures extends AsyncTask<Void, Void, Boolean>
	{
		private final String className = LoadProductPictures.class.getSimpleName();

		@Override
		protected Boolean doInBackground(Void... params)
		{
			LogTool.FunctionInAndOut(className, "doInBackground", LogTool.InAndOut.In);

			try
			{
				// The return value is not kept; success is judged only by the call not throwing,
				// and onPostExecute then reads the shared array.
				MyGlobalVars.Api.getProductInformation(productHashedId, "0");
				LogTool.FunctionReturn(className, "doInBackground", 0);
				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
				LogTool.FunctionException(className, "doInBackground", e);

				LogTool.FunctionReturn(className, "doInBackground", 1);
				return false;
			}

		}

		@Override
		protected void onPreExecute()
		{
			LogTool.FunctionInAndOut(className, "onPreExecute", LogTool.InAndOut.In);

			loadingDialog.show();

			LogTool.FunctionInAndOut(className, "onPreExecute", LogTool.InAndOut.Out);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			LogTool.FunctionInAndOut(className, "onPostExecute", LogTool.InAndOut.In);

			loadingDialog.dismiss();

			if (result)
			{
				// An empty array after a successful call leaves the pager without an adapter, adds
				// no dots and shows no toast.
				if (MyGlobalVars.productInformationArray.size() > 0)
				{
					// The child fragment manager is used because the pages are fragments nested
					// inside this one.
					ProductsGalleryViewPagerAdapter mAdapter = new ProductsGalleryViewPagerAdapter(getChildFragmentManager());
					mPager.setAdapter(mAdapter);
					
					findGalleryDotsView(MyGlobalVars.productInformationArray.size());
				}
			}
			else
				Toast.makeText(mContext, mContext.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();

			LogTool.FunctionInAndOut(className, "onPostExecute", LogTool.InAndOut.Out);
		}
	}
	
	private void findGalleryDotsView(int num){
    	LogTool.FunctionInAndOut(className, "findGalleryDotsView", LogTool.InAndOut.In);
    	// Dot height is 20 dp converted to pixels, for example 20.0 × 480 / 160 = 60 px at 480
    	// dpi; one params object is shared by all the dots.
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, (int)(20.0*MyGlobalVars.dpi/160) );
    	
    	for(int x=0; x<num; x++){
			ImageView image = new ImageView(mContext);
			image.setImageResource(R.drawable.img_tutorial_indicator);
			image.setLayoutParams(params);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if(x==0)
				image.setEnabled(true);  // 使第一個點處於點亮狀態
			else
			   image.setEnabled(false);
			
			// Dots are appended to whatever the layout already holds, in page order, to match the
			// listener's index check.
			layout.addView(image);
			
		}
    	
    	LogTool.FunctionInAndOut(className, "findGalleryDotsView", LogTool.InAndOut.Out);
    }
}
