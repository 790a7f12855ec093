/*
 * Logs a customer in against the registered-profile service and turns the XML reply into maps. The
 * constructor hands the caller's parameters and the resource URL to the base class and calls the
 * inherited httpGet with that URL. Start then calls Run and, when StatusCode is "1", copies each
 * CustomerInfo child into the account map and each Product element into its own map. Ticket and
 * Cus_id also go into the shared login data, which the survey and product-registration requests
 * read.
 */
package com.teltario.api;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoginApi extends ApiBase {

	private String className = "LoginApi";
	
	private HashMap<String, String> mAccountHashMap = new HashMap<String,String>();
	private ArrayList<HashMap<String, String>> mProduct = new ArrayList<HashMap<String, String>>();
	@SuppressWarnings("unused")
	private ArrayList<String> mProductJson = new ArrayList<String>();
	
	public LoginApi(HashMap<String, String> pHashMap) {
		// mContext appears in the super(...) argument, where instance fields cannot be used, so it
		// is a static field that must be set before any LoginApi is built.
		super(mContext.getResources().getString(R.string.QryRegProfileURL), pHashMap);
		LogTool.FunctionInAndOut(className, "LoginApi", LogTool.InAndOut.In);
		
		httpGet(mContext.getResources().getString(R.string.QryRegProfileURL));
		
		LogTool.FunctionInAndOut(className, "LoginApi", LogTool.InAndOut.Out);
	}
	
	public HashMap<String, String> getAccountHashMap(){
		LogTool.FunctionInAndOut(className, "getAccountHashMap", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "getAccountHashMap");
		return mAccountHashMap;
	}
	
	public ArrayList<HashMap<String, String>> getmProduct(){
		LogTool.FunctionInAndOut(className, "getmProduct", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "getmProduct");
		return mProduct;
	}

	@Override
	public Boolean Start() {
		LogTool.FunctionInAndOut(className, "Start", LogTool.InAndOut.In);
		if(Run()) {
			try {
			
			// A missing StatusCode makes item(0) null, and the call on it throws into the catch,
			// returning false; any code other than "1" returns true with both maps left empty.
			if(mRootElement.getElementsByTagName("StatusCode").item(0).getTextContent().equals("1")) {

				NodeList tmp_Node = mRootElement.getElementsByTagName("CustomerInfo").item(0).getChildNodes();
				for(int i = 0 ; i <  tmp_Node.getLength(); i++) {
					String rootelement = tmp_Node.item(i).getNodeName();
					// Whitespace text nodes between elements are skipped so only element children
					// become keys.
					if(rootelement != "#text") {
						mAccountHashMap.put(rootelement, tmp_Node.item(i).getTextContent());
						 
						if(rootelement.equals("Ticket"))
							 this.Ticket = tmp_Node.item(i).getTextContent();
						if(rootelement.equals("Cus_id"))
							 this.CusId = tmp_Node.item(i).getTextContent();
					}
				}
				
				// If CustomerInfo has no Ticket or Cus_id child, whatever the inherited fields
				// already held is stored instead.
				MyGlobalVars.loginData.put("Ticket", Ticket);
				MyGlobalVars.loginData.put("Cus_id", CusId);
				
				// getElementsByTagName searches the whole tree, so Product elements at any depth
				// are collected; two Product elements with SN and Model children give a list of
				// two maps with those two keys.
				NodeList products_Node = mRootElement.getElementsByTagName("Product");
				for(int i = 0 ; i <  products_Node.getLength(); i++) {
					HashMap<String, String> hashmap = new HashMap<String,String>();
					for(int j = 0 ; j < products_Node.item(i).getChildNodes().getLength(); j++) {
						Node node = products_Node.item(i).getChildNodes().item(j);
						
						if(products_Node.item(i).getChildNodes().item(j).getNodeName() != "#text")
							hashmap.put(node.getNodeName(), node.getTextContent());
					}
					// The list is never cleared, so a second Start call adds the same products
					// again after the first ones.
					mProduct.add(hashmap);
				}
			}
			
			LogTool.FunctionReturn(className, "Start", 0);
			return true;
			} catch(Exception e) {
				LogTool.FunctionException(className, "Start", e);
				LogTool.FunctionReturn(className, "Start", 1);
				return false;
			}
		} else {
			LogTool.FunctionReturn(className, "Start", 2);
			return false;
		}
	}

}
