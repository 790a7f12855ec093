/*
 * Shows one product's picture gallery: a large image, a grid of thumbnails, up and down buttons
 * that move the selection, and a touch area that adds the product to or removes it from a
 * favorites list kept as a JSON array in the app's files directory. onCreate binds the views,
 * reads the product id and name from the Intent, wires the listeners, starts a background load
 * through run and sets the star icon. The load fills global product arrays, and a UI-thread block
 * then binds them to the grid and shows the first image. _curPos and preView are shared by the
 * buttons, the item click listener and the adapter to track which cell carries the selection
 * background.
 */
package com.teltario.ia.asusapp.Products.AdvancedSearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MainActivity;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoaderImageView;
import com.selderio.http.CheckInternet;
import com.selderio.json.ReadJSON;
import com.selderio.json.WriteJSON;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so that getData can hand this instance to a Thread; run makes the product
 * request off the UI thread.
 */
public class ProductsGalleryActivity extends Activity implements Runnable{
    private Context mContext;
    /**
     * Full-size image data per position. It is replaced by MyGlobalVars.productInformationArray
     * once loading finishes, and the large view reads the "Image" entry at _curPos from it.
     */
    private ArrayList<HashMap<String, String>> productInformationArray = new ArrayList<HashMap<String, String>>();
    /**
     * Given to the adapter when it is built. Once run points the adapter's own field at the global
     * small array, the adapter no longer reads this list.
     */
    public ArrayList<HashMap<String, String>> productGridArray = new ArrayList<HashMap<String, String>>();
    
    private LoaderImageView loadImage;
    private ImageView star;
    private TextView joinlike,loadName,loadText;
    private String productHashedId,productName;
    private GridView gridview;
    private gridviewAdapter gridviewAdapter;
    /**
     * Set by checkFavorites to match whether productHashedId is in the favorites file. The touch
     * handler reads it right after setFavorites to choose which message to show.
     */
    private Boolean myLikeStatus;
    private CheckInternet checkInternet;
    private ProgressDialog loadingDialog;
    private RelativeLayout join_layout;
    /**
     * Grid cells that carry the selection background: preView is the cell marked now, and nextView
     * is the cell being marked by a button step. Either stays null when its cell is not among the
     * visible children.
     */
    private View preView = null,nextView = null;
    private ImageView up_view;
    private ImageView down_view;
    /**
     * One sixth of the display height in pixels, computed in findView.
     */
    private int galleryHeight;
    /**
     * _count is the number of thumbnails and _curPos is the selected index. Both are set when
     * loading completes, and the up and down buttons keep _curPos within 0 to _count - 1.
     */
    int _count, _curPos;
    
    /**
     * The order matters: findView must run first because every later step uses its views and
     * mContext, and getBundle must run before getData and showButton because both need
     * productHashedId.
     */
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("myasus", "<ProductsGalleryActivity><onCreate><In>");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_gallery);
        findView();
        getBundle();
        setListener();
        getData();
        showButton();
        Log.d("myasus", "<ProductsGalleryActivity><onCreate><Out>");
    }
    
    private void getData(){
        Log.d("myasus", "<ProductsGalleryActivity><getData><In>");
        // The dialog is shown before the thread starts and is dismissed by either UI-thread block
        // in run, so the screen stays covered until the load ends one way or the other.
        Thread DataThread = new Thread(this);
        loadingDialog.show();
        DataThread.start();
        Log.d("myasus", "<ProductsGalleryActivity><getData><Out>");
    }
    
    private void showButton() {
        Log.d("myasus", "<ProductsGalleryActivity><showButton><In>");
        // checkFavorites also refreshes myLikeStatus as a side effect, so each call here keeps
        // that field in step with the file.
        if (checkFavorites() == true) {
            star.setImageDrawable(getResources().getDrawable(R.drawable.star_p));
        } else {
            star.setImageDrawable(getResources().getDrawable(R.drawable.star_n));
        }
        Log.d("myasus", "<ProductsGalleryActivity><showButton><Out>");
    }
    
    private void setListener(){
        Log.d("myasus", "<ProductsGalleryActivity><setListener><In>");
        // Returning true consumes every event, so the layout never gets a click of its own.
        // ACTION_DOWN gives the pressed look, and ACTION_UP restores the look and performs the
        // toggle.
        join_layout.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    star.setImageDrawable(getResources().getDrawable(R.drawable.star_o));
                    joinlike.setAlpha((float) 0.3);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    joinlike.setAlpha((float) 1.0);
                    // Puts the star back to the state stored in the file before any toggle, so it
                    // is correct even when the toggle below does not run.
                    showButton();
                    // Without a connection only the alpha and star are restored, and favorites
                    // are not toggled.
                    if (checkInternet.checkInternetConnection()){
                        // The user counts as logged in if the global login map holds LoginID or
                        // the checkLogin flag is set. Otherwise the main activity's login control
                        // is clicked to start login, and favorites stay unchanged.
                        if(MyGlobalVars.loginData.containsKey("LoginID") || MyGlobalVars.checkLogin == true){
                            // setFavorites flips membership, and its final checkFavorites call
                            // refreshes myLikeStatus. The branch below therefore reports the new
                            // state: true means the product was just added, and false means it was
                            // just removed.
                            setFavorites();
                            if(myLikeStatus){
                                Log.d("selderio", "MyGlobalVars.myLikeStatus = " + String.valueOf(myLikeStatus));
                                star.setImageDrawable(getResources().getDrawable(R.drawable.star_p));
                                AlertDialog.Builder msgBox = new AlertDialog.Builder(mContext);
                                msgBox.setMessage(mContext.getResources().getString(R.string.track_join))
                                      .setPositiveButton(mContext.getResources().getString(R.string.check), null).show();
                            }else{
                                Log.d("selderio", "MyGlobalVars.myLikeStatus = " + String.valueOf(myLikeStatus));
                                star.setImageDrawable(getResources().getDrawable(R.drawable.star_n));
                                AlertDialog.Builder msgBox = new AlertDialog.Builder(mContext);
                                msgBox.setMessage(mContext.getResources().getString(R.string.track_delete))
                                      .setPositiveButton(mContext.getResources().getString(R.string.check), null).show();
                            }
                        }else{
                            MyGlobalVars.mMain.Login.performClick();
                        }
                    }
                }
                return true;
            }
        });
        
        /* Button Listener */
        up_view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // At position 0 there is nothing above, so only the press animation runs.
                if(_curPos != 0){
                    // The touch-up animation is started right after the touch-down one and
                    // replaces it on the same view.
                    Animation btnAnim = AnimationUtils.loadAnimation(mContext, R.anim.btn_touchdown_anim);
                    up_view.startAnimation(btnAnim);
                    Animation btnAnim1 = AnimationUtils.loadAnimation(mContext, R.anim.btn_touchup_anim);
                    up_view.startAnimation(btnAnim1);

                    int i;
                    // Scrolls toward the top and selects the current cell so that it is laid out.
                    // The loop then finds its view, since child index i maps to adapter position
                    // firstVisiblePosition + i.
                    gridview.smoothScrollToPosition(0);
                    gridview.setSelection(_curPos);
                    int numVisibleChildren = gridview.getChildCount();
                    int firstVisiblePosition = gridview.getFirstVisiblePosition();
                    for (i = 0; i < numVisibleChildren; i++) {
                         int positionOfView = firstVisiblePosition + i;
                         if (positionOfView == _curPos){
                             preView = gridview.getChildAt(i);
                         }
                    }
                    // Example: with _curPos 3, the step selects 2 and scrolls to 1 so that a cell
                    // above stays in view. When the new position is 0, it scrolls to the first
                    // visible position instead.
                    _curPos--;
                    nextView = null;
                    gridview.setSelection(_curPos);
                    if(_curPos > 0){
                        gridview.smoothScrollToPosition(_curPos-1);
                    }else{
                        gridview.smoothScrollToPosition(gridview.getFirstVisiblePosition());
                    }
                    numVisibleChildren = gridview.getChildCount();
                    firstVisiblePosition = gridview.getFirstVisiblePosition();
                    for (i = 0; i < numVisibleChildren; i++) {
                        int positionOfView = firstVisiblePosition + i;
                        if (positionOfView == _curPos){
                            nextView = gridview.getChildAt(i);
                       }
                    }
                    // nextView stays null when the target cell is not among the visible
                    // children.
                    if(preView != null){
                        preView.setBackgroundResource(0);
                    }
                    if(nextView != null){
                        nextView.setBackgroundResource(R.drawable.products_pic_selected);
                        preView = nextView;
                    }
                    // The large image comes from the full-size array at the new index, not from
                    // the thumbnail list the grid shows.
                    String imageUrl = productInformationArray.get(_curPos).get("Image").toString();
                    loadImage.setImageDrawable(imageUrl, null);
                    loadImage.setImageFit_Center();
                }else{
                    Animation btnAnim = AnimationUtils.loadAnimation(mContext, R.anim.btn_touchdown_anim);
                    up_view.startAnimation(btnAnim);
                    Animation btnAnim1 = AnimationUtils.loadAnimation(mContext, R.anim.btn_touchup_anim);
                    up_view.startAnimation(btnAnim1);
                }
            }
        });

        down_view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Stops at the last thumbnail. With _count 5 and _curPos 4, only the press
                // animation runs.
                if(_curPos < _count - 1){
                    Animation btnAnim = AnimationUtils.loadAnimation(mContext, R.anim.btn_touchdown_anim);
                    down_view.startAnimation(btnAnim);
                    Animation btnAnim1 = AnimationUtils.loadAnimation(mContext, R.anim.btn_touchup_anim);
                    down_view.startAnimation(btnAnim1);
                    int i;
                    // Records the currently selected visible cell as preView before the index
                    // moves, so its highlight can be cleared.
                    int numVisibleChildren = gridview.getChildCount();
                    int firstVisiblePosition = gridview.getFirstVisiblePosition();
                    for (i = 0; i < numVisibleChildren; i++) {
                        int positionOfView = firstVisiblePosition + i;
                        if(positionOfView == _curPos){
                            preView = gridview.getChildAt(i);
                        }
                    }
                    _curPos++;
                    nextView = null;
                    // Unlike the up button there is no smoothScrollToPosition call here;
                    // setSelection alone positions the grid before the visible children are
                    // searched for the new cell.
                    gridview.setSelection(_curPos);
                    numVisibleChildren = gridview.getChildCount();
                    firstVisiblePosition = gridview.getFirstVisiblePosition();
                    for (i = 0; i < numVisibleChildren; i++) {
                         int positionOfView = firstVisiblePosition + i;
                         if (positionOfView == _curPos){
                             nextView = gridview.getChildAt(i);
                         }
                    }
                    if(preView != null){
                        preView.setBackgroundResource(0);
                    }
                    if(nextView != null){
                        nextView.setBackgroundResource(R.drawable.products_pic_selected);
                        preView = nextView;
                    }
                    // The same as the up step: the large view loads the full-size "Image" URL at
                    // the new _curPos.
                    String imageUrl = productInformationArray.get(_curPos).get("Image").toString();
                    loadImage.setImageDrawable(imageUrl, null);
                    loadImage.setImageFit_Center();
                }else{
                    Animation btnAnim = AnimationUtils.loadAnimation(mContext, R.anim.btn_touchdown_anim);
                    down_view.startAnimation(btnAnim);
                    Animation btnAnim1 = AnimationUtils.loadAnimation(mContext, R.anim.btn_touchup_anim);
                    down_view.startAnimation(btnAnim1);
                }
            }
        });
        Log.d("myasus", "<ProductsGalleryActivity><setListener><Out>");
    }

    private void getBundle(){
        Log.d("myasus", "<ProductsGalleryActivity><getBundle><In>");
        // Either extra is null if the Intent lacks it. A null productHashedId never matches a
        // stored entry, because the favorites loops call equals on the stored value. productName
        // is shown as the title and saved as the model.
        Intent intent = this.getIntent();
        productHashedId = intent.getStringExtra("productHashedId");
        productName = intent.getStringExtra("BlockImg");
        Log.d("myasus", "<ProductsGalleryActivity><getBundle><Out>");
    }
    
    private void findView(){
        Log.d("myasus", "<ProductsGalleryActivity><findView><In>");
        // Hides the status bar. The height that follows is in pixels; for example, 1920 gives a
        // galleryHeight of 320.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
        display.getWidth();  // deprecated
        int height = display.getHeight();  // deprecated
        galleryHeight = height/6;
        Log.d("selderio", "galleryHeight = " + galleryHeight);
        
        loadImage = (LoaderImageView)findViewById(R.id.loadImage);
        loadText = (TextView)findViewById(R.id.loadText);
        // The adapter starts on the empty productGridArray, so the grid shows nothing until run
        // points it at the loaded thumbnails.
        gridviewAdapter = new gridviewAdapter(productGridArray);
        star = (ImageView)findViewById(R.id.star);
        joinlike = (TextView)findViewById(R.id.joinlik);
        join_layout = (RelativeLayout)findViewById(R.id.joinlik_layout);
        loadName = (TextView)findViewById(R.id.productName);
        gridview = (GridView)findViewById(R.id.gridview);
        up_view = (ImageView)findViewById(R.id.up_view);
        down_view = (ImageView)findViewById(R.id.down_view);
        // Dialogs, toasts, the internet check and cell inflation all use the products context
        // stored in MyGlobalVars rather than this activity, so that context must be set before
        // this screen opens.
        mContext = MyGlobalVars.productsContext;
        checkInternet = new CheckInternet(mContext);
        loadingDialog = new ProgressDialog(mContext);
        // The loading dialog cannot be dismissed by touching outside it; only run closes it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(mContext.getResources().getString(R.string.loading));
        gridview.setAdapter(gridviewAdapter);
       Log.d("myasus", "<ProductsGalleryActivity><findView><Out>");
    }
    
    /* Favorites entry example 
     * 
     * 0: {ProductHashedId=d7wl0alkh36ido, model=KF10-AC002}
     */
    @SuppressWarnings("unused")
    private void setFavorites(){
        // Toggles the current product in favorites.json. It reads the array, which is empty if the
        // file is new or unreadable. If the product is present, the array is rebuilt from the
        // entries at other indices. If it is absent, an object with ProductHashedId and model is
        // appended. The whole array is then written back as text.
        Log.d("myasus", "<ProductsGalleryActivity><setFavorites><In>");
        Log.d("selderio", "setButton222");
        String favoritesPath = "favorites.json";
        ArrayList<HashMap<String, String>> oldArray = new ArrayList<HashMap<String, String>>();
        JSONArray JArray = new JSONArray();
        JSONArray tmpJArray = new JSONArray();
        
        File favoritesFile = new File(mContext.getFilesDir()+"/"+favoritesPath);
        Log.d("selderio", "favoritesFile = " + favoritesFile);
        // A missing file is created empty so that later reads find it, and the array in memory
        // starts empty.
        if(!favoritesFile.exists()){
            try {
                favoritesFile.createNewFile();
                JArray = new JSONArray();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("myasus","<ProductsGalleryActivity><setFavorites><IOException><" + e.toString() + "><" + e.getMessage() + ">");
            }
        }else{
            ReadJSON readJSON = new ReadJSON();
            JArray = readJSON.readArrayJSON(mContext, favoritesPath);
            Log.d("selderio", "elseJArray = " + JArray);
            // A failed or empty read is treated as an empty list, so the add branch below still
            // works.
            if(JArray == null){
                JArray = new JSONArray();
            }
        }
        
        // checkFavorites reads the file again to choose between removing and adding.
        if(checkFavorites()){
            // Rebuild the list without the current product
            for(int i =0;i < JArray.length();i++){
                try {
                    String Jname = JArray.getJSONObject(i).getString("ProductHashedId");
                    if(Jname.equals(productHashedId)){
                        Log.d("selderio", "mModel = " + productHashedId);
                        // Example: with entries A, B and C and the product at index 1, tmpJArray
                        // becomes A, C.
                        for(int j =0;j < JArray.length();j++){
                            if(j!=i){
                                JSONObject tmpJObject = new JSONObject();
                                tmpJObject = JArray.getJSONObject(j);
                                tmpJArray.put(tmpJObject);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("myasus","<ProductsGalleryActivity><setFavorites><JSONException0><" + e.toString() + "><" + e.getMessage() + ">");
                }
            }
            JArray = tmpJArray;
        }else {
            try {
                JSONObject data = new JSONObject();
                data.put("ProductHashedId", productHashedId);
                data.put("model", productName);
                JArray.put(data);
                Log.d("selderio", "data = " + tmpJArray);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("myasus","<ProductsGalleryActivity><setFavorites><JSONException1><" + e.toString() + "><" + e.getMessage() + ">");
                
            }
        }
        
        Log.d("selderio", "JArray = " + JArray);
        String JString =  JArray.toString();
        WriteJSON WJSON = new WriteJSON();
        // Overwrites the file with the full new array, so the file always holds the complete list.
        WJSON.write(mContext, favoritesPath, JString);
        
        // Re-reads the file so that myLikeStatus matches what was just written; the returned value
        // is not needed here.
        checkFavorites();
        Log.d("myasus", "<ProductsGalleryActivity><setFavorites><Out>");
    }
    
    /**
     * Returns whether productHashedId appears under ProductHashedId in the favorites array, and
     * stores the same answer in myLikeStatus. A missing file is created and counts as not a
     * favorite. An entry without the key throws JSONException, which is logged before the loop
     * moves on to the next entry.
     */
    private boolean checkFavorites(){
        Log.d("myasus", "<ProductsGalleryActivity><checkFavorites><In>");
        String favoritesPath = "favorites.json";
        Boolean Bfavorites = false;
        JSONArray JArray = new JSONArray();
        
        File favoritesFile = new File(mContext.getFilesDir()+"/"+favoritesPath);
        if(!favoritesFile.exists()){
            try {
                favoritesFile.createNewFile();
                myLikeStatus = false;
                Log.d("myasus", "<ProductsGalleryActivity><checkFavorites><Out>");
                Log.d("myasus", "<ProductsGalleryActivity><checkFavorites><Return0>");
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("myasus","<ProductsGalleryActivity><checkFavorites><IOException><" + e.toString() + "><" + e.getMessage() + ">");
            }
        }else{
            ReadJSON readJSON = new ReadJSON();
            JArray = readJSON.readArrayJSON(mContext, favoritesPath);
            if(JArray == null){
                JArray = new JSONArray();
            }
        }
        
        // The loop does not stop at a match; duplicate entries only set the same flag again.
        for(int i =0;i < JArray.length();i++){
            try {
                String Jname = JArray.getJSONObject(i).getString("ProductHashedId");
                if(Jname.equals(productHashedId)){
                    Bfavorites = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("myasus","<ProductsGalleryActivity><checkFavorites><JSONException><" + e.toString() + "><" + e.getMessage() + ">");
            }
        }
        
        if(Bfavorites == true){
            Log.d("selderio", "Bfavorites = true");
            myLikeStatus = true;
            Log.d("myasus", "<ProductsGalleryActivity><checkFavorites><Out>");
            Log.d("myasus", "<ProductsGalleryActivity><checkFavorites><Return1>");
            return true;
        }else{
            Log.d("selderio", "Bfavorites = false");
            myLikeStatus = false;
            Log.d("myasus", "<ProductsGalleryActivity><checkFavorites><Out>");
            Log.d("myasus", "<ProductsGalleryActivity><checkFavorites><Return2>");
            return false;
        }
    }
    
    /**
     * Runs on the worker thread started by getData. After getProductInformation returns, the UI
     * block reads the MyGlobalVars arrays and ProductFeature. An exception thrown by the request
     * is caught here; the dialog is then dismissed and a connection message is shown as a toast.
     */
    @Override
    public void run() {
        Log.d("myasus", "<ProductsGalleryActivity><run><In>");
        try{
            MyGlobalVars.Api.getProductInformation(productHashedId, "0");
            // View updates are posted to the UI thread because Android views may be changed only
            // there.
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    Log.d("myasus", "<ProductsGalleryActivity><run><runOnUiThread><run><In>");
                    productInformationArray = MyGlobalVars.productInformationArray;
                    // _count comes from the same thumbnail list the adapter now shows, so the down
                    // button is bounded by the number of grid cells.
                    _count = MyGlobalVars.productInformationSmallArray.size();
                    gridviewAdapter.productGridArray = MyGlobalVars.productInformationSmallArray;
                    gridviewAdapter.notifyDataSetChanged();
                    // The click listener is attached only once data is present, so taps made
                    // during loading do nothing.
                    gridview.setOnItemClickListener(new ItemClickListener());
                    loadName.setText(productName);
                    loadText.setText(MyGlobalVars.ProductFeature);
                    _curPos = 0;
                    // Shows the first full-size image. _curPos 0 also makes getView mark cell 0 as
                    // selected when the grid redraws after notifyDataSetChanged.
                    String imageUrl = productInformationArray.get(_curPos).get("Image").toString();
                    loadImage.setImageDrawable(imageUrl, null);
                    loadImage.setImageFit_Center();
                    _curPos = 0;
                    gridview.setSelection(0);
                    // This is the success path's only dismiss; the catch block handles the failure
                    // path.
                    loadingDialog.dismiss();
                    Log.d("myasus", "<ProductsGalleryActivity><run><runOnUiThread><run><Out>");
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    loadingDialog.dismiss();
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                }
            });
            Log.d("myasus","<ProductsGalleryActivity><run><Exception><" + e.toString() + "><" + e.getMessage() + ">");
        }
        Log.d("myasus", "<ProductsGalleryActivity><run><Out>");
    }
    
    /**
     * Grid adapter over a list of maps. Each cell is a LoaderImageView that loads its map's
     * "Image" URL, and the cell at _curPos gets the selection background.
     */
    class gridviewAdapter extends BaseAdapter 
    {
        /**
         * Public so that run can swap in the loaded list before calling notifyDataSetChanged.
         */
        public ArrayList<HashMap<String, String>> productGridArray;
         
        public gridviewAdapter(ArrayList<HashMap<String, String>> productGridArray){ 
            Log.d("myasus", "<ProductsGalleryActivity><gridviewAdapter><gridviewAdapter><In>");
            this.productGridArray =  productGridArray;
            Log.d("myasus", "<ProductsGalleryActivity><gridviewAdapter><gridviewAdapter><Out>");
        } 
         
        public int getCount(){
            Log.d("myasus", "<ProductsGalleryActivity><gridviewAdapter><getCount><In>");
            Log.d("myasus", "<ProductsGalleryActivity><gridviewAdapter><getCount><Out>");
            Log.d("myasus", "<ProductsGalleryActivity><gridviewAdapter><getCount><Return>");
            // The grid shows one cell per map in the current list; before loading, the list is
            // empty and so is the grid.
            return productGridArray.size();
        }
            
        public Object getItem(int position){ 
            Log.d("myasus", "<ProductsGalleryActivity><gridviewAdapter><getItem><In>");
            Log.d("myasus", "<ProductsGalleryActivity><gridviewAdapter><getItem><Out>");
            Log.d("myasus", "<ProductsGalleryActivity><gridviewAdapter><getItem><Return>");
            // The listeners work from positions only, so no item is returned.
            return null;
        }
        
        public long getItemId(int position){
            Log.d("myasus", "<ProductsGalleryActivity><gridviewAdapter><getItemId><In>");
            Log.d("myasus", "<ProductsGalleryActivity><gridviewAdapter><getItemId><Out>");
            Log.d("myasus", "<ProductsGalleryActivity><gridviewAdapter><getItemId><Return>");
            // No stable ids are provided; every position returns 0.
            return 0;
        }
        
        public View getView(int position, View convertView, ViewGroup parent){
            Log.d("myasus", "<ProductsGalleryActivity><gridviewAdapter><getView><In>");
            LayoutInflater inflater = LayoutInflater.from(mContext);
            
            String imgUrl = productGridArray.get(position).get("Image").toString();
            // Recycled cells are reused, and a new LoaderImageView is created only when the grid
            // has none to give.
            if (convertView == null) {
                convertView = new LoaderImageView(mContext);
            }
            ((LoaderImageView) convertView).setImageDrawable(imgUrl, null);
            // Reused views keep their old backgrounds, so the background is set on every call: the
            // selected drawable when the position equals _curPos, and none otherwise. The selected
            // cell is also recorded in preView so that the next step clears it.
            convertView.setBackgroundResource(position == _curPos ? R.drawable.products_pic_selected : 0);
            if (position == _curPos) preView = convertView;
            // Cells are fixed at 200 by 200 pixels whatever the screen size.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(200, 200);
            convertView.setLayoutParams(params);
            
            Log.d("myasus", "<ProductsGalleryActivity><gridviewAdapter><getView><Out>");
            Log.d("myasus", "<ProductsGalleryActivity><gridviewAdapter><getView><Return>");
            return convertView; 
        } 
        
    }
    
    /**
     * Each time the screen returns, the star is refreshed from the file. Flags are set in the main
     * activity's action_menu array (search, list and setting to 1, the rest to 0), and
     * invalidateOptionsMenu rebuilds the menu from them before the action bar title is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showButton();
        MyGlobalVars.mMain.action_menu[MainActivity.menu_search] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_share] = 0;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_list] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_setting] = 1;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_next] = 0;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_browser] = 0;
        MyGlobalVars.mMain.action_menu[MainActivity.menu_refresh] = 0;
        MyGlobalVars.mMain.invalidateOptionsMenu();
        MyGlobalVars.mMain.actionBar.setTitle(getResources().getString(R.string.phone_home_products));
    }
    
    /**
     * Moves the selection to the tapped cell. It clears preView's background, marks the tapped
     * view, stores the position in _curPos and shows the full-size image at that position.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener{
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){
            Log.d("myasus", "<ProductsGalleryActivity><ItemClickListener><onItemClick><In>");
            if(preView == null){
                arg1.setBackgroundResource(R.drawable.products_pic_selected);
            }else{
                preView.setBackgroundResource(0);
                arg1.setBackgroundResource(R.drawable.products_pic_selected);
            }
            Animation btnAnim = AnimationUtils.loadAnimation(mContext, R.anim.btn_touchdown_anim);
            Animation btnAnim1 = AnimationUtils.loadAnimation(mContext, R.anim.btn_touchup_anim);
            
            // Storing the tapped position lets the up and down buttons continue from it, and lets
            // getView mark the right cell when views are rebuilt.
            _curPos = arg2;
            gridview.setSelection(_curPos);
            gridview.smoothScrollToPosition(_curPos);

            String imageUrl = productInformationArray.get(arg2).get("Image").toString();
            loadImage.setImageDrawable(imageUrl, null);
            loadImage.setImageFit_Center();
            // The tapped view becomes preView so that the next button step or tap clears its
            // highlight.
            preView = arg1;
            Log.d("myasus", "<ProductsGalleryActivity><ItemClickListener><onItemClick><Out>");
        } 
    } 
    
    /**
     * The large image's drawable is cast to BitmapDrawable, and its bitmap is recycled to free the
     * memory once the activity is gone. The view is looked up again by id here.
     */
    public void onDestroy() {
        Log.d("myasus", "<ProductsGalleryActivity><onDestroy><In>");
        super.onDestroy();
        Log.d("wendy", "ProductAdvancedDetailActivity onDestroy");
        LoaderImageView img1 = (LoaderImageView)findViewById(R.id.loadImage);
        if(img1.mImage.getDrawable() != null){
            if (((BitmapDrawable)img1.mImage.getDrawable()).getBitmap() != null) {
             // Clean up the bitmap.
              ((BitmapDrawable)img1.mImage.getDrawable()).getBitmap().recycle();
            }
        }
        
        for(int i = 0;i < gridview.getChildCount();i++){
        }
        Log.d("myasus", "<ProductsGalleryActivity><onDestroy><Out>");
    }
}
