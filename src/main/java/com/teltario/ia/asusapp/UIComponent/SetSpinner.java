/*
 * Fills up to three Android Spinners with string lists, each wrapped in an ArrayAdapter whose
 * drop-down rows use their own layout. The constructor chosen decides which spinners and lists are
 * set, and the one-spinner constructors leave sp2 and sp3 null. The methods that call APIClass
 * print and swallow its exceptions, then build their lists from the shared MyGlobalVars
 * collections. setSpinnerCus, setSpinnerTwo_cusser and setThreeArrayInSpinner only bind lists
 * given to a constructor. Only setSpinnerThree reads textColor, so setTextColorBlack or
 * setTextColorWhite must come before it.
 */
package com.teltario.ia.asusapp.UIComponent;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.teltario.api.APIClass;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;

import java.util.ArrayList;

public class SetSpinner
{
	private Spinner sp1 = null;
	private Spinner sp2 = null;
	private Spinner sp3 = null;
	private Context mContext = null;
	/**
	 * Item lists for sp1, sp2 and sp3 in that order; the methods that fetch data replace them with
	 * new lists, so a list passed to a constructor is dropped once such a method runs.
	 */
	private ArrayList<String> arr_one = new ArrayList<String>();
	private ArrayList<String> arr_two = new ArrayList<String>();
	private ArrayList<String> arr_three = new ArrayList<String>();
	
	/**
	 * Chooses the closed-spinner row layout in setSpinnerThree; it starts at white (0), so
	 * R.layout.my_spinner is used unless setTextColorBlack is called first.
	 */
	private int textColor = 0;
	/**
	 * Only these two values are ever assigned to textColor, so one of the two branches in
	 * setSpinnerThree always builds the adapters.
	 */
	private final static int white = 0;
	private final static int black = 1;
	
	public SetSpinner(Context context , Spinner one , Spinner two , Spinner three)
	{
		this.mContext = context;
		this.sp1 = one;
		this.sp2 = two;
		this.sp3 = three;
	}
	
	/**
	 * Single-spinner form: sp2 and sp3 stay null and arr_one is the empty initial list, so only
	 * methods that touch sp1 alone can be used, and setSpinnerCus would show an empty spinner.
	 */
	public SetSpinner(Context context , Spinner spinner_one)
	{
		this.mContext = context;
		this.sp1 = spinner_one;
		Log.d("selderio", "sp1");
	}
	
	/**
	 * The lists are stored by reference, not copied, so the caller and the adapter-building
	 * methods share the same list objects.
	 */
	public SetSpinner(Context context , ArrayList<String> arrayone , ArrayList<String> arraytwo , Spinner one , Spinner two)
	{
		mContext = context;
		arr_one = arrayone;
		arr_two = arraytwo;
		sp1 = one;
		sp2 = two;
	}
	
	public SetSpinner(Context context , ArrayList<String> arrayone , Spinner one)
	{
		mContext = context;
		arr_one = arrayone;
		sp1 = one;
	}
	
	public SetSpinner(Context context , ArrayList<String> arrayone , ArrayList<String> arraytwo , ArrayList<String> arraythree , Spinner one , Spinner two , Spinner three)
	{
		mContext = context;
		arr_one = arrayone;
		arr_two = arraytwo;
		arr_three = arraythree;
		sp1 = one;
		sp2 = two;
		sp3 = three;
	}
	
	/**
	 * Shows a fixed list of operating systems in sp1, headed by the R.string.tech_4 text, so
	 * position 0 is that header and position 1 is "Android"; exceptions from getCountryCode are
	 * printed and ignored.
	 */
	public void setSpinnerSystem()
	{
		APIClass apiClass = new APIClass(mContext);
		arr_one = new ArrayList<String>();
		
		String sys[] = { mContext.getResources().getString(R.string.tech_4) , "Android" ,
						"DOS" ,"Linux" ,"MAC OS" , "Netware" , 
						"OMS" , "OS2" , "Others" , "Sco Unix" , "Sun Solaris" , "Ubuntu" , 
						"Unixware" , "Vista 32bit" , "Vista 64bit" , "Win2003" , "Win2003 64bit" ,
						"Win2008" , "Win2008 64bit" , "Win2008 R2" , "Win2012" , "Win2K" ,
						"Win3.X" , "Win 95" , "Win98" , "Win98SE" , "Win9x" , "WinCE" ,
						"Win7 32bit" , "Win 7 64bit" , "Win8 32bit" , "Win8 64bit" , 
						"Windows Mobile","Windows RT", "Win ME" , "Win NT" , "Win XP" , "Win XP 64bit"};
		try {
			apiClass.getCountryCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for(int i = 0 ; i < sys.length ; i ++)
			arr_one.add(sys[i]);
		
		ArrayAdapter<String> ap1 = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item,arr_one);
		ap1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp1.setAdapter(ap1);
		
	}
	
	/**
	 * Binds whatever arr_one holds; with a constructor that takes no list, this is the empty list
	 * from the field initializer.
	 */
	public void setSpinnerCus()
	{
		ArrayAdapter<String> ap1 = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item,arr_one);
		ap1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp1.setAdapter(ap1);
	}
	
	/**
	 * Puts the R.string.pc_modify_country prompt at position 0, so spinner position p maps to
	 * MyGlobalVars.countryCodeArray.get(p - 1); with three countries the spinner has four items
	 * and position 2 is the second country.
	 */
	public void setSpinnerOne()
	{
		APIClass apiClass = new APIClass(mContext);
		arr_one = new ArrayList<String>();
		try {
			apiClass.getCountryCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		arr_one.add(mContext.getResources().getString(R.string.pc_modify_country));
		// Each label is the first key its element's keySet returns; this method does not clear
		// countryCodeArray, so the list reflects whatever it holds after getCountryCode returns or
		// throws.
		for(int i = 0 ; i < MyGlobalVars.countryCodeArray.size() ; i ++)
			arr_one.add(MyGlobalVars.countryCodeArray.get(i).keySet().toArray()[0].toString());
		
		ArrayAdapter<String> ap1 = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item,arr_one);
		ap1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp1.setAdapter(ap1);
	}
	
	/**
	 * Fills sp1 with countries behind the R.string.page2_country prompt and sp2 with entries of
	 * MyGlobalVars.myProductsHashMap behind R.string.choose; it needs a constructor that sets sp2.
	 */
	public void setSpinnerTwo()
	{
		APIClass apiClass = new APIClass(mContext);
		arr_one = new ArrayList<String>();
		arr_two = new ArrayList<String>();
		
		try {
			apiClass.getCountryCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		arr_one.add(mContext.getResources().getString(R.string.page2_country));
		for(int i = 0 ; i < MyGlobalVars.countryCodeArray.size() ; i ++)
			arr_one.add(MyGlobalVars.countryCodeArray.get(i).keySet().toArray()[0].toString());
		
		String productType = "";
		String productModel = "";
		arr_two.add(mContext.getResources().getString(R.string.choose));
		// Entries are read by index from 0 to size() - 1, and each label is "type - model": type
		// "A" with model "B1" gives "A - B1", and a missing key shows as "null".
		for(int i = 0 ; i < MyGlobalVars.myProductsHashMap.size() ; i ++)
		{
			productType = MyGlobalVars.myProductsHashMap.get(i).get("type");
			productModel = MyGlobalVars.myProductsHashMap.get(i).get("model");
			
			String productname = new StringBuilder(
					String.valueOf(productType) + " - " + productModel).toString();
			
			arr_two.add(productname);
		}
		
		ArrayAdapter<String> ap1 = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item,arr_one);
		ArrayAdapter<String> ap2 = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item,arr_two);
		
		ap1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ap2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		sp1.setAdapter(ap1);
		sp2.setAdapter(ap2);
	}
	
	/**
	 * Binds arr_one and arr_two as given to the two-list constructor, without fetching anything.
	 */
	public void setSpinnerTwo_cusser()
	{
		ArrayAdapter<String> ap1 = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item,arr_one);
		ArrayAdapter<String> ap2 = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item,arr_two);
		
		ap1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ap2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		sp1.setAdapter(ap1);
		sp2.setAdapter(ap2);
	}
	
	/**
	 * Builds country, education and profession lists for sp1, sp2 and sp3, each headed by
	 * R.string.choose, so a selection at position p refers to entry p - 1 of its source.
	 */
	public void setSpinnerThree()
	{
		int i = 0;
		APIClass apiClass = new APIClass(mContext);
		arr_one = new ArrayList<String>();
		arr_two = new ArrayList<String>();
		arr_three = new ArrayList<String>();
		
		// Emptied first so entries from earlier calls are not shown again; if getCountryCode adds
		// nothing, sp1 holds only the prompt.
		MyGlobalVars.countryCodeArray = new ArrayList<>();
		try {
			apiClass.getCountryCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Each fetch has its own try block, so a failure in one does not skip the others.
		try {
			apiClass.getEducation();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			apiClass.getProfession();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		arr_one.add(mContext.getResources().getString(R.string.choose));
		Log.d("QS" , "countryCodeArray = " + MyGlobalVars.countryCodeArray.size());
		for(i = 0 ; i < MyGlobalVars.countryCodeArray.size() ; i ++)
			arr_one.add(MyGlobalVars.countryCodeArray.get(i).keySet().toArray()[0].toString());
		
		
		arr_two.add(mContext.getResources().getString(R.string.choose));
		Log.d("QS" , "educationCode = " + MyGlobalVars.educationCode.size());
		// Education and profession labels are map keys, in the order their keySet returns them.
		for(i = 0 ; i < MyGlobalVars.educationCode.keySet().toArray().length ; i ++)
			arr_two.add(MyGlobalVars.educationCode.keySet().toArray()[i] .toString());
		
		arr_three.add(mContext.getResources().getString(R.string.choose));
		Log.d("QS" , "professionCode = " + MyGlobalVars.professionCode.size());
		for( i = 0 ; i < MyGlobalVars.professionCode.keySet().toArray().length ; i ++)
			arr_three.add(MyGlobalVars.professionCode.keySet().toArray()[i] .toString());
		
		ArrayAdapter<String> ap1 = null;
		ArrayAdapter<String> ap2 = null;
		ArrayAdapter<String> ap3 = null;
		
		// White uses the app's R.layout.my_spinner for the closed spinner and black the platform
		// simple_spinner_item; drop-down rows use the platform layout either way.
		if(textColor == white)
		{
			ap1 = new ArrayAdapter<String>(mContext,R.layout.my_spinner,arr_one);
			ap2 = new ArrayAdapter<String>(mContext,R.layout.my_spinner,arr_two);
			ap3 = new ArrayAdapter<String>(mContext,R.layout.my_spinner,arr_three);
		}
		else if(textColor == black)
		{
			ap1 = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item,arr_one);
			ap2 = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item,arr_two);
			ap3 = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item,arr_three);
		}
		ap1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ap2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ap3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		sp1.setAdapter(ap1);
		sp2.setAdapter(ap2);
		sp3.setAdapter(ap3);
		
	}
	
	/**
	 * Same country list as sp1 in setSpinnerTwo, but its drop-down rows use
	 * R.layout.myspinner_dropdown.
	 */
	public void setSpinnerTest()
	{
		APIClass apiClass = new APIClass(mContext);
		arr_one = new ArrayList<String>();
		
		try {
			apiClass.getCountryCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		arr_one.add(mContext.getResources().getString(R.string.page2_country));
		for(int i = 0 ; i < MyGlobalVars.countryCodeArray.size() ; i ++)
			arr_one.add(MyGlobalVars.countryCodeArray.get(i).keySet().toArray()[0].toString());
		
		ArrayAdapter<String> ap1 = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item,arr_one);
		ap1.setDropDownViewResource(R.layout.myspinner_dropdown);
		
		sp1.setAdapter(ap1);
	}
	
	/**
	 * Needs the seven-argument constructor; the other constructors leave arr_two and arr_three
	 * empty or sp2 and sp3 null.
	 */
	public void setThreeArrayInSpinner()
	{
		ArrayAdapter<String> ap1 = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item,arr_one);
		ArrayAdapter<String> ap2 = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item,arr_two);
		ArrayAdapter<String> ap3 = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item,arr_three);
		
		ap1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ap2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ap3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		sp1.setAdapter(ap1);
		sp2.setAdapter(ap2);
		sp3.setAdapter(ap3);
		
	}

	/**
	 * Call before setSpinnerThree; the other methods ignore textColor.
	 */
	public void setTextColorBlack()
	{
		textColor = black;
	}
	
	public void setTextColorWhite()
	{
		textColor = white;
	}
	
}
