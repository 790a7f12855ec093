/*
 * Turns product data into list rows, choosing one of three layouts by the fromPage string. The
 * first constructor takes parallel string lists and a list of maps, read by "myProduct" and
 * "productUpdate" rows; the second takes a JSON array, read by "trackProduct" rows. The row count
 * is the count passed in, not a list size. getView inflates a fresh row on each call and fills it
 * from entry position of whichever source the mode uses.
 */
package com.teltario.ia.asusapp.support;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoaderImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class SupportAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * Each map describes one product under the keys type, model, ProductHashedId, register_date,
     * purchase_date and serial_no; read only in myProduct mode.
     */
    public ArrayList<HashMap<String, String>> myProductList = new ArrayList<HashMap<String, String>>();
    /**
     * Row labels, paired by position with the counts in _value; read only in productUpdate mode.
     */
    public ArrayList<String> listArray = new ArrayList<String>();
    public ArrayList<String> _value = new ArrayList<String>();
    
    /**
     * Number of rows reported to the list; it must not exceed the size of the data the mode reads,
     * or the lookups in getView throw.
     */
    private int mCount;
    private String mFrom;
    private JSONArray mJsonArray;
	
    
    public SupportAdapter(Context context, ArrayList<String> _listArray, ArrayList<String> update_value, ArrayList<HashMap<String, String>> myproduct, int count , String fromPage) {
    	Log.d("myapp", "<SupportAdapter><SupportAdapter0><In>");
	        
        Log.d("myapp","<SupportAdapter><SupportAdapter0><Context,ArrayList<String>,ArrayList<String>,ArrayList<HashMap<String, String>>,int ,String >");
		
		// The caller's lists are stored by reference, so later changes by the caller show up in
		// rows built afterwards.
		listArray = _listArray;
		_value = update_value;
		myProductList = myproduct;
        mContext = context;
        mCount = count;
        mFrom = fromPage;
        Log.d("myapp", "<SupportAdapter><SupportAdapter0><Out>");
    }

    /**
     * Only this constructor sets mJsonArray; the first leaves it null, while this one leaves the
     * lists at their empty initial values.
     */
    public SupportAdapter(Context context, JSONArray jArray, int count , String fromPage) {
    	Log.d("myapp", "<SupportAdapter><SupportAdapter1><In>");
		
    	Log.d("myapp","<SupportAdapter><SupportAdapter0><Context,JSONArray,int, String");
    	
        mContext = context;
        mJsonArray = jArray;
        mCount = count;
        mFrom = fromPage;
        Log.d("myapp", "<SupportAdapter><SupportAdapter1><Out>");    	
    }

    public int getCount() {
    	Log.d("myapp", "<SupportAdapter><getCount><In>");
        Log.d("myapp", "<SupportAdapter><getCount><Out>");
        Log.d("myapp", "<SupportAdapter><getCount><Return>");
        return mCount;
    }

    /**
     * Every position gives a null item and id 0; rows are built from position directly in getView.
     */
    public Object getItem(int position) {
    	Log.d("myapp", "<SupportAdapter><getItem><In>");
        Log.d("myapp", "<SupportAdapter><getItem><Out>");
        Log.d("myapp", "<SupportAdapter><getItem><Return>");
        return null;
    }

    public long getItemId(int position) {
    	Log.d("myapp", "<SupportAdapter><getItemId><In>");
        Log.d("myapp", "<SupportAdapter><getItemId><Out>");
        Log.d("myapp", "<SupportAdapter><getItemId><Return>");
        return 0;
		
    }

    // create a new View for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {

    	// convertView is never reused: each matching mode inflates a new layout and overwrites it,
    	// while an unknown mode returns convertView unchanged, which can be null.
    	Log.d("myapp", "<SupportAdapter><getView><In>");
    	Log.d("devlog","mFrom1111 = "+mFrom);
    	// mFrom must not be null here; both product modes share the same row layout and views.
    	if (mFrom.equals("myProduct") || mFrom.equals("trackProduct")){
    		String imagePath, Name, registerDate, purchaseDate, serialNo;
    		LayoutInflater myInflater = LayoutInflater.from(mContext);
    		LinearLayout layout = (LinearLayout)myInflater.inflate(R.layout.myproduct_list_item, null);
            
            TextView productName = (TextView)layout.findViewById(R.id.productName);
            TextView productRegister= (TextView)layout.findViewById(R.id.productRegister);
            TextView productBuy= (TextView)layout.findViewById(R.id.productBuy);
            TextView productSN= (TextView) layout.findViewById(R.id.productSN);
            LoaderImageView prouductIcon = (LoaderImageView) layout.findViewById(R.id.prouductIcon);

            if (mFrom.equals("myProduct")){
            	// Joins type and model, e.g. type "Notebook" and model "X1" give "Notebook - X1";
            	// a missing key makes get return null and toString throw.
            	Name = myProductList.get(position).get("type").toString()+ " - " + myProductList.get(position).get("model").toString();
            	productName.setText(Name);
            	// The icon address embeds the product's hashed id as a path segment ending in
            	// P_48.jpg.
            	imagePath =  "http://www.vendor.example/websites/global/products/"+myProductList.get(position).get("ProductHashedId").toString()+"/P_48.jpg";
            	registerDate =myProductList.get(position).get("register_date").toString();
            	purchaseDate =myProductList.get(position).get("purchase_date").toString();
            	serialNo = myProductList.get(position).get("serial_no").toString();
        		// Each line is a localized prefix string followed by the raw value.
        		productRegister.setText(layout.getResources().getString(R.string.myproductList_1)+registerDate);
        		productBuy.setText(layout.getResources().getString(R.string.myproductList_2)+purchaseDate);
        		productSN.setText(layout.getResources().getString(R.string.myproductList_3)+serialNo);
           		prouductIcon.setImageDrawable(imagePath,"test");
            }else{
            	// trackProduct: values come from the JSON array
            	String ProductHashedId = "";
            	String register  ="";
            	String purchase = "";
            	String serial = "";
            	try {	
	           		// getJSONObject and getString throw JSONException for a missing index or key,
	           		// which the catch below logs.
	           		String producttype = mJsonArray.getJSONObject(position).getString("type");
	           		String model = mJsonArray.getJSONObject(position).getString("model");
	           		ProductHashedId =mJsonArray.getJSONObject(position).getString("ProductHashedId");
	           		register  =mJsonArray.getJSONObject(position).getString("register_date");
	           		purchase = mJsonArray.getJSONObject(position).getString("purchase_date");
	           		serial = mJsonArray.getJSONObject(position).getString("serial_no");
	           		Name = producttype+ " - " + model;
	            	productName.setText(Name);
				} catch (JSONException e) {
					Log.d("myapp", "<SupportAdapter><getView><Exception><"+e.toString()+"><"+e.getMessage()+">");
					e.printStackTrace();
				}
            	// Built after the try so the row gets an icon address even when parsing failed,
            	// with an empty id in that case.
            	imagePath =  "http://www.vendor.example/websites/global/products/"+ProductHashedId+"/P_48.jpg";
        		productRegister.setText(layout.getResources().getString(R.string.myproductList_1)+register);
           		productBuy.setText(layout.getResources().getString(R.string.myproductList_2)+purchase);
           		productSN.setText(layout.getResources().getString(R.string.myproductList_3)+serial);
           		prouductIcon.setImageDrawable(imagePath,"test");
            	
            }
            
            convertView = layout;
            
    	}else if (mFrom.equals("productUpdate")){
    		Log.d("devuser", "SupportAdapter:productUpdate = " + mFrom);
            LayoutInflater myInflater = LayoutInflater.from(mContext);
            RelativeLayout layout = (RelativeLayout)myInflater.inflate(R.layout.product_updata_list_item, null);   
            
            TextView updataTextView = (TextView)layout.findViewById(R.id.updataTextView);
            TextView updataCount= (TextView)layout.findViewById(R.id.updataCount);
            // listArray and _value are read at the same position, so both need at least mCount
            // entries; e.g. label "Drivers" with value "3" shows "Drivers" and "   (3)".
            updataTextView.setText((CharSequence) listArray.get(position));
            updataCount.setText("   ("+_value.get(position)+")");
            convertView = layout;
    	}
        
    	Log.d("myapp", "<SupportAdapter><getView><Out>");
    	Log.d("myapp","<SupportAdapter><getView><Return>");
    	return convertView;
    }
}
