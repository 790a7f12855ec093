/*
 * Collects the first page of a support inquiry: a category, name, email, country and, for category
 * 0 only, a product serial number. Every text edit and spinner change re-runs checkNull, and the
 * Next button is enabled only when that check passes. Countries come from
 * MyGlobalVars.countryCodeArray, where each entry's first key is the display name and its first
 * value is the code matched against login data or the device locale. The serial can be picked from
 * the user's registered products, which are loaded on a worker thread. On Next, category 0 looks
 * up the type and model by serial in an AsyncTask before opening the technical page; any other
 * category opens the customer page at once, and both pages get the form values in a Bundle.
 */
package com.teltario.ia.asusapp.support.SupportInquiry;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LoadingProgressDialog;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.teltario.ia.asusapp.UIComponent.RequestLogin_alert;
import com.teltario.ia.asusapp.UIComponent.TabGroupActivity;
import com.teltario.ia.asusapp.support.MyProduct.MyProductsDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class InquiryPage1Fragment extends Fragment
{
    private final String className =InquiryPage1Fragment.class.getSimpleName();
    private TabGroupActivity parentActivity;
    private LoadingProgressDialog loadingDialog;
    /**
     * Product rows read by setView through the keys serial_no, type, model and purchase_date; it
     * is cleared and refilled on each press of the select button, and list positions from
     * lv_listener index straight into it.
     */
    public ArrayList<HashMap<String,String>> myProducts =new ArrayList<HashMap<String,String>>();
    private MyProductsDialog myProductsDialog;
    private View fragView;
    private TextView sn_text;
    private EditText E_name,E_email,sn;
    private Button selectfromproduct,next;
    /**
     * Spinner positions; -1 means nothing chosen yet, which keeps checkNull false.
     */
    private int inquiry_seleciton=-1,country_selection=-1;
    /**
     * newDate, typeName and modelName are set by setView from a picked product; the serial lookup
     * then overwrites typeName and modelName before they are sent to the technical page.
     */
    private String newDate="",typeName,modelName;
    /**
     * Replaced by the worker thread in FetchTypeModelBySN and read afterwards on the UI thread in
     * onPostExecute.
     */
    private HashMap<String, String> productTypeModelMap = new HashMap<String, String>();
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		LogTool.FunctionInAndOut(className,"onCreate",InAndOut.In);
		// The hosting activity's parent is cast to TabGroupActivity, so a host without such a
		// parent fails here; it serves as the context for dialogs, resources and runOnUiThread.
		parentActivity=(TabGroupActivity) getActivity().getParent();
		loadingDialog =new LoadingProgressDialog(parentActivity);
	    myProductsDialog =new MyProductsDialog(parentActivity);
		LogTool.FunctionInAndOut(className,"onCreate",InAndOut.Out);
	}
    @Override
    public void onPause()
    {
        // Uses E_name's window token, so it relies on onCreateView having bound the widgets before
        // the fragment first pauses.
        InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(E_name.getWindowToken(), 0);
        super.onPause();
    }
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) 
	{
		LogTool.FunctionInAndOut(className,"onCreateView",InAndOut.In);
		// The view is inflated and wired only once and then kept in fragView, so returning from
		// the back stack shows the same widgets with their entered values, and the preselection in
		// findView is not repeated.
		if(fragView==null)
        {
			fragView=LayoutInflater.from(parentActivity).inflate(R.layout.inquiry_page1, container,false);
			findView(fragView);
        }
		LogTool.FunctionReturn(className, "onCreateView");
		return fragView;
	}
	@Override
	public void onResume()
	{
		super.onResume();
		LogTool.FunctionInAndOut(className,"onResume",InAndOut.In);
		MyGlobalVars.mMain.actionBar.setTitle(parentActivity.getResources().getString(R.string.phone_home_support));
		// Country codes are requested again only after a country has been chosen; any exception is
		// logged and the page stays usable.
		if(country_selection!=-1)
        {
            try
            {
                MyGlobalVars.Api.getCountryCode();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LogTool.FunctionException(className,"onResume",e);
            }
        }		
		LogTool.FunctionInAndOut(className,"onResume",InAndOut.Out);	
	}
	 
	/**
	 * One watcher is shared by the name, email and serial fields, so any edit in any of them
	 * recomputes whether Next is enabled.
	 */
	private TextWatcher textWatcher = new TextWatcher() 
	{
	      @Override
	      public void beforeTextChanged(CharSequence s, int start, int count, int after)
	      {
	      }
	      @Override
	      public void onTextChanged(CharSequence s, int start, int before, int count)
	      {
	      }
	      @Override
	      public void afterTextChanged(Editable s)
	      {
	    	  next.setEnabled(checkNull());
	      }
	};
	/**
	 * Checks run in a fixed order and the first failure wins: category chosen, name neither empty
	 * nor exactly one space, email not empty, country chosen, and for category 0 a non-empty
	 * serial. The logged number marks which check stopped it. For example, category 1 with name "A
	 * B", any email and country 3 returns true even with an empty serial, while a name of " "
	 * fails but "  " (two spaces) passes.
	 */
	private boolean checkNull()
	{
		LogTool.FunctionInAndOut(className,"checkNull",InAndOut.In);
		boolean ret=false;
		if(inquiry_seleciton==-1)
		{
			LogTool.FunctionReturn(className,"checkNull",0);
		}
		else if(E_name.getText().toString().isEmpty()||E_name.getText().toString().equals(" ")||E_name==null)
		{
			LogTool.FunctionReturn(className,"checkNull",1);
		}
		else if(E_email.getText().toString().isEmpty()||E_email==null)
		{
			LogTool.FunctionReturn(className,"checkNull",2);
		}
		else if(country_selection==-1)
		{
			LogTool.FunctionReturn(className,"checkNull",3);
		}
		else if(inquiry_seleciton!=-1&&inquiry_seleciton==0&&sn.getText().toString().isEmpty()==true)
		{			
			LogTool.FunctionReturn(className,"checkNull",0);
		}
		else 
		{
			LogTool.FunctionReturn(className,"checkNull",4);
			ret=true;
		}
		return ret;
	}
    /**
     * Can be called from any thread because the writes are posted to the UI thread; it joins
     * LastName and FirstName with a space without the empty-name check used in findView, and each
     * setText fires the text watcher.
     */
    public void  fillNameAndEmail()
    {
        LogTool.FunctionInAndOut(className,"fillNameAndEmail",InAndOut.In);
        parentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                E_name.setText(MyGlobalVars.loginData.get("LastName")+" "+MyGlobalVars.loginData.get("FirstName"));
                E_email.setText(MyGlobalVars.loginData.get("LoginID"));
            }
        });
        LogTool.FunctionInAndOut(className,"fillNameAndEmail",InAndOut.Out);
    }
    /**
     * Runs on the worker thread started by the select button. It appends the registered products
     * to myProducts and loads the alternative images only when that cache is empty; any exception
     * goes to the caller's catch.
     */
    private void getApiData() throws Exception
    {
        LogTool.FunctionInAndOut(className,"getApiData",InAndOut.In);
        MyGlobalVars.Api.GetRegistedProduct();
        myProducts.addAll(MyGlobalVars.Api.getMyProduct());
        if(MyGlobalVars.ProdcutAlternativeImage.size() ==0)
            MyGlobalVars.Api.setProductAlterImage();
        LogTool.FunctionInAndOut(className,"getApiData",InAndOut.Out);
    }
    private View.OnClickListener selectfromproductListener =new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Only logged-in users can pick a product; anyone else gets the login request dialog.
            if(MyGlobalVars.checkLogin==true)
            {
                // Cleared first so that repeated presses do not append the same products twice.
                myProducts.clear();
                LogTool.Message(Log.DEBUG, "Alex", "MyGlobalVars.myProductsHashMap.size()" + MyGlobalVars.myProductsHashMap.size());
                // When the shared product map is empty, the data is fetched on a worker thread
                // behind the loading dialog; otherwise the cached products are read at once on the
                // UI thread.
                if(MyGlobalVars.myProductsHashMap.size() == 0)
                {
                    loadingDialog.show();
                    Thread thread =new Thread()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                getApiData();
                                // The dialog is dismissed whether or not the fragment is still
                                // attached.
                                loadingDialog.dismiss();
                                // If the user has left the page, no toast or dialog is shown and
                                // the loaded rows just remain in myProducts.
                                if(isAdded())
                                {
                                    parentActivity.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run() {
                                            // An empty result shows a toast instead of an empty
                                            // product dialog.
                                            if(myProducts.size() == 0)
                                            {
                                                Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.no_register_product), Toast.LENGTH_SHORT).show();
                                            }
                                            else
                                            {
                                                myProductsDialog.setMyProdcutsListView(myProducts, lv_listener);
                                                myProductsDialog.show();
                                            }
                                        }
                                    });
                                }
                            }
                            catch (Exception e)
                            {
                                loadingDialog.dismiss();
                                e.printStackTrace();
                                if(isAdded())
                                {
                                    parentActivity.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                LogTool.FunctionException(className,"findView",e);
                            }
                        }
                    };
                    thread.start();
                }
                else
                {
                    myProducts.addAll(MyGlobalVars.Api.getMyProduct());
                    if(MyGlobalVars. ProdcutAlternativeImage.size() ==0)
                        MyGlobalVars.Api. setProductAlterImage();
                    myProductsDialog.setMyProdcutsListView(myProducts, lv_listener);
                    myProductsDialog.show();
                }
            }
            else
            {
                AlertDialog RequestLogingDialog=new RequestLogin_alert(parentActivity).create();
                RequestLogingDialog.show();
            }
        }
    };
    /**
     * The clicked position is used as an index into myProducts, so the dialog list must keep the
     * same order as that list.
     */
    private OnItemClickListener lv_listener=new OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent,View v,int position,long id)
        {
            LogTool.FunctionInAndOut(className,"OnItemClickListener",InAndOut.In);

            setView(position);
            myProductsDialog.dismiss();

        }
    };
    /**
     * Copies the serial, type and model of the picked row and reformats its purchase date. For
     * example, "2015-03-07T00:00:00" becomes "2015-03-07" in parseTime, then "2015-3-7" after "-0"
     * is removed, then "2015/3/7"; "2015-10-05" becomes "2015/10/5".
     */
    private void setView(int product_select)
    {
        LogTool.FunctionInAndOut(className,"setView",InAndOut.In);
        String newSN =myProducts.get(product_select).get("serial_no");
        typeName = myProducts.get(product_select).get("type");
        modelName  = myProducts.get(product_select).get("model");
        newDate=parseTime(myProducts.get(product_select).get("purchase_date")).replace("-0","-").replace("-","/");
        // Setting the serial fires the text watcher, so Next is re-evaluated without a separate
        // call.
        sn.setText(newSN);
        LogTool.FunctionInAndOut(className,"setView",InAndOut.Out);
    }
    /**
     * Returns the text before the first "T"; a string with no "T" comes back whole.
     */
    private String parseTime(String ori)
    {
        LogTool.FunctionInAndOut(className,"parseTime",InAndOut.In);
        String [] tmp = ori.split("T");
        LogTool.FunctionReturn(className,"parseTime");
        return tmp[0];
    }
	/**
	 * Binds every widget and listener once per inflated view; next must be bound before checkNull
	 * is called at the end of the text-field setup.
	 */
	private void findView(View v)
	{
		LogTool.FunctionInAndOut(className,"findView",InAndOut.In);
		sn_text=(TextView)v.findViewById(R.id.sn_text);
		E_name=(EditText)v.findViewById(R.id.nameedit);
		E_name.addTextChangedListener(textWatcher);
		E_email=(EditText)v.findViewById(R.id.emailedit);
		E_email.addTextChangedListener(textWatcher);
        E_email.setHint(Html.fromHtml("<i>"+parentActivity.getResources().getString(R.string.email_hint)+"</i>"));
		sn=(EditText)v.findViewById(R.id.snedit);
		sn.addTextChangedListener(textWatcher);
        selectfromproduct=(Button)v.findViewById(R.id.selectfromproduct);
        selectfromproduct.setOnClickListener(selectfromproductListener);
		next=(Button)v.findViewById(R.id.next);
		// Starts disabled, because inquiry_seleciton is still -1 and checkNull returns at its
		// first test.
		next.setEnabled(checkNull());
		
		// A Spinner reports its initial selection to its listener once laid out, so the category
		// normally becomes position 0 without any user action.
		String [] inquiry_category=parentActivity.getResources().getStringArray(R.array.inquiry_catrgory);
		Spinner inquiry_spin=(Spinner)v.findViewById(R.id.inquiry_spinner);
		ArrayAdapter<String> inquiry_adapter=new ArrayAdapter<String>(parentActivity,R.layout.spinner_layout,inquiry_category);
		inquiry_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  	
		inquiry_spin.setAdapter(inquiry_adapter);				
		inquiry_spin.setOnItemSelectedListener(new OnItemSelectedListener()
        {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
			{
				inquiry_seleciton=position;
				if(inquiry_seleciton!=-1)
				{
					// Category 0 shows the serial field, its label and the product button; other
					// categories hide them. Any serial text kept while hidden is ignored by
					// checkNull and not sent by startCustomFrag.
					if(inquiry_seleciton==0)
					{	
						sn.setVisibility(View.VISIBLE);
						sn_text.setVisibility(View.VISIBLE);
						selectfromproduct.setVisibility(View.VISIBLE);
					}
					else
					{
						sn.setVisibility(View.GONE);
						sn_text.setVisibility(View.GONE);
						selectfromproduct.setVisibility(View.GONE);
					}
				}
				next.setEnabled(checkNull());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{	
			}		
		});
		// Country data is fetched when either shared collection is empty; if this fails, the
		// spinner is built from whatever countryCodeArray holds, which may be nothing.
		if (MyGlobalVars.countryCodeArray.size()==0||MyGlobalVars.countryCode.size() ==0)
        {
            try
            {
                MyGlobalVars.Api.getCountryCode();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LogTool.FunctionException(className,"findView",e,0);
            }
        }
		Spinner country_spin=(Spinner)v.findViewById(R.id.country_spinner);
        // Display names are the first key of each country entry; list order matches
        // countryCodeArray, so spinner positions can index it directly.
        String [] country_category=new String[MyGlobalVars.countryCodeArray.size()];

        for(int i =0;i<MyGlobalVars.countryCodeArray.size();i++)
        {
            country_category[i] = MyGlobalVars.countryCodeArray.get(i).keySet().toArray()[0].toString();
        }
       
		
		ArrayAdapter<String> country_adapter=new ArrayAdapter<String>(parentActivity,R.layout.spinner_layout,country_category);
		country_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  	
		country_spin.setAdapter(country_adapter);

        // Preselect the country from the login data, falling back to the device locale
        if(MyGlobalVars.checkLogin==true)
        {
            // An empty login country falls back to the device's three-letter ISO country.
            // Otherwise the login country is matched against each entry's code. The loops do not
            // stop at a match, so the last matching index wins, and if nothing matches,
            // country_selection is not set here.
            String CountryCode=MyGlobalVars.loginData.get("Country");
            if(CountryCode.equals(""))
            {
                try
                {
                    String locale3 = parentActivity.getResources().getConfiguration().locale.getISO3Country();
                    for (int i = 0; i < MyGlobalVars.countryCodeArray.size(); i++)
                    {
                        if (MyGlobalVars.countryCodeArray.get(i).values().toArray()[0].toString().equals(locale3))
                        {
                            country_selection = i;
                            country_spin.setSelection(country_selection);
                        }
                    }
                }
                catch (Exception e)
                {
                    // If the locale has no three-letter country code, the first country in the
                    // list is chosen.
                    country_selection=0;
                    country_spin.setSelection(country_selection);
                    e.printStackTrace();
                    LogTool.FunctionException(className,"findView",e,1);
                }

            }
            else
            {
                for (int i = 0; i < MyGlobalVars.countryCodeArray.size(); i++)
                {
                    if (MyGlobalVars.countryCodeArray.get(i).values().toArray()[0].toString().equals(CountryCode))
                    {
                        country_selection = i;
                        country_spin.setSelection(country_selection);
                    }
                }
            }
        }
        else
        {
            // Without a login, only the device locale is used to preselect a country.
            try
            {
                String locale3 = parentActivity.getResources().getConfiguration().locale.getISO3Country();
                for (int i = 0; i < MyGlobalVars.countryCodeArray.size(); i++)
                {
                    if (MyGlobalVars.countryCodeArray.get(i).values().toArray()[0].toString().equals(locale3))
                    {
                        country_selection = i;
                        country_spin.setSelection(country_selection);
                    }
                }
            }
            catch (Exception e)
            {
                country_selection=0;
                country_spin.setSelection(country_selection);
                e.printStackTrace();
                LogTool.FunctionException(className,"findView",e,2);
            }
        }

		// Attached after the preselection, so later selection reports, including the user's own
		// picks, keep country_selection and Next up to date.
		country_spin.setOnItemSelectedListener(new OnItemSelectedListener() 
        {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
			{
				country_selection=position;
		        next.setEnabled(checkNull());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				
			}		
		});

		// A second pass sets country_selection from the login country without moving the spinner,
		// then fills in name and email. The name is left empty when both parts are empty so that
		// checkNull does not see a lone space, and each setText fires the text watcher.
		if(MyGlobalVars.checkLogin==true)
		{
			String CountryCode=MyGlobalVars.loginData.get("Country");

            if(!CountryCode.equals(""))
            {
                for(int i=0;i<MyGlobalVars.countryCodeArray.size();i++)
                {
                    if(MyGlobalVars.countryCodeArray.get(i).values().toArray()[0].toString().equals(CountryCode))
                    {
                        country_selection=i;
                    }
                }
            }

            if("".equals(MyGlobalVars.loginData.get("LastName")) &&"".equals(MyGlobalVars.loginData.get("FirstName")))
                E_name.setText("");
            else
			    E_name.setText(MyGlobalVars.loginData.get("LastName")+" "+MyGlobalVars.loginData.get("FirstName"));
			E_email.setText(MyGlobalVars.loginData.get("LoginID"));


		}
		// Category 0 validates the serial online before opening the technical page; other
		// categories go straight to the customer page.
		next.setOnClickListener(new Button.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				if(isAdded())
				{
                    if(inquiry_seleciton==0)
                    {
                        fetchType_Model();
                    }
                    else
                    {
                        startCustomFrag();
                    }
				}				
			}
        });
		LogTool.FunctionInAndOut(className,"findView",InAndOut.Out);
	}

    /**
     * Hides the keyboard and then starts the lookup; AsyncTask.execute is meant to be called on
     * the UI thread.
     */
    private void fetchType_Model()
    {
        LogTool.FunctionInAndOut(className,"fetchType_Model",InAndOut.In);
        InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(sn.getWindowToken(), 0);
        new FetchTypeModelBySN().execute();
        LogTool.FunctionInAndOut(className,"fetchType_Model",InAndOut.Out);
    }
	/**
	 * Sends every field. country is the display name of the chosen entry, while countrycode is its
	 * spinner index and not the code value. country_selection must be a valid index, which
	 * checkNull requires before Next is enabled.
	 */
	private void startTechnicalFrag()
	{
		LogTool.FunctionInAndOut(className,"startTechnicalFrag",InAndOut.In);
		if(isAdded())
		{
			Bundle args=new Bundle();
            LogTool.Message(Log.DEBUG,"Alex","typeName: "+typeName);
            LogTool.Message(Log.DEBUG,"Alex","modelName: "+modelName);
			args.putInt("category", inquiry_seleciton);
			args.putString("country", MyGlobalVars.countryCodeArray.get(country_selection).keySet().toArray()[0].toString());
			args.putInt("countrycode",country_selection);
			args.putString("name",E_name.getText().toString());
			args.putString("email",E_email.getText().toString());
			args.putString("mobile","");
			args.putString("sn",sn.getText().toString());
            args.putString("type",typeName);
            args.putString("model",modelName);
            args.putString("date",newDate);
			// Replaces the inquiry container and adds the change to the back stack, so Back
			// returns to this page with its cached view.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.fragment_slide_in, R.anim.fragment_slide_out,R.anim.fragment_slide_in_back, R.anim.fragment_slide_out_back);
		
			Fragment page2=new InquiryPage3TechnicalFragment();
			page2.setArguments(args);
			ft.replace(R.id.service_inquiry_content, page2);
		    ft.addToBackStack(null);
			ft.commit();
		}
		LogTool.FunctionInAndOut(className,"startTechnicalFrag",InAndOut.Out);
	}
	/**
	 * Same navigation as the technical path, but without serial, type, model or date, because
	 * these categories never ask for a product.
	 */
	private void startCustomFrag()
	{
		LogTool.FunctionInAndOut(className,"startCustomFrag",InAndOut.In);
		if(isAdded())
		{
			Bundle args=new Bundle();
			args.putInt("category", inquiry_seleciton);
			args.putString("country", MyGlobalVars.countryCodeArray.get(country_selection).keySet().toArray()[0].toString());
			args.putInt("countrycode",country_selection);
			args.putString("name",E_name.getText().toString());
			args.putString("email",E_email.getText().toString());
			args.putString("mobile","");
			
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.fragment_slide_in, R.anim.fragment_slide_out,R.anim.fragment_slide_in_back, R.anim.fragment_slide_out_back);
			
			Fragment page2=new InquiryPage3CustomerFragment();
			page2.setArguments(args);
			ft.replace(R.id.service_inquiry_content, page2);
		    ft.addToBackStack(null);
			ft.commit();
		}
		LogTool.FunctionInAndOut(className,"startCustomFrag",InAndOut.Out);
	}

    /**
     * The serial is read on the UI thread in onPreExecute so the background step never touches
     * views; the background step only stores the lookup map, and onPostExecute decides between an
     * error toast and the technical page.
     */
    private class FetchTypeModelBySN extends AsyncTask<Void,Void,Boolean>
    {
        private final String className=FetchTypeModelBySN.class.getSimpleName();
        private String SN="";
        @Override
        protected void onPreExecute()
        {
            LogTool.FunctionInAndOut(className, "onPostExecute", InAndOut.In);
            loadingDialog.show();
            SN=sn.getText().toString();
            LogTool.FunctionInAndOut(className,"onPostExecute", InAndOut.Out);
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            boolean ret=false;
            try
            {
                // A true result means only that the call returned without an exception; whether
                // the serial is valid is decided in onPostExecute.
                productTypeModelMap = MyGlobalVars.Api.qryMemPdtypeModelBySN(SN);
                LogTool.FunctionReturn(className, "doInBackground", 0);
                ret=true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LogTool.FunctionException(className,"doInBackground",e);
                LogTool.FunctionReturn(className, "doInBackground",1);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            LogTool.FunctionInAndOut(className,"onPostExecute",InAndOut.In);
            // All UI work here, including dismissing the loading dialog, happens only while the
            // fragment is attached.
            if(isAdded())
            {
                loadingDialog.dismiss();
                if(result) {
                    typeName = productTypeModelMap.get("ProductType");
                    modelName = productTypeModelMap.get("ModelName");
                    String resultCode = productTypeModelMap.get("StatusCode");
                    // The serial counts as invalid when the type or model is missing or empty, or
                    // the status code is "0". For example, ProductType "X", ModelName "Y" and
                    // StatusCode "1" lead to the technical page, and either empty name shows the
                    // invalid-serial toast. typeName and modelName have already been overwritten
                    // in both cases.
                    if (typeName == null || typeName.isEmpty() || modelName == null || modelName.isEmpty() || resultCode.equals("0")) {
                        sn.clearComposingText();
                        Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.invalidSN), Toast.LENGTH_SHORT).show();
                    } else
                        startTechnicalFrag();
                }
                else
                {
                    Toast.makeText(parentActivity,parentActivity.getResources().getString(R.string.check_connection),Toast.LENGTH_SHORT).show();
                }
            }
            LogTool.FunctionInAndOut(className,"onPostExecute",InAndOut.Out);
        }
    }
}
