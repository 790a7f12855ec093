package com.teltario.api;

import android.content.Context;
import android.util.Log;

import com.teltario.api.newApi.GetDealerApi;
import com.teltario.api.newApi.GetFilterAdvancedSearchResultApi;
import com.teltario.api.newApi.GetFilterAdvancedSearchResultByLevel3Api;
import com.teltario.api.newApi.GetHotProductApi;
import com.teltario.api.newApi.GetProductInformation;
import com.teltario.api.newApi.GetProductLineApi;
import com.teltario.api.newApi.GetProductOverview;
import com.teltario.api.newApi.GetSearchResultApi;
import com.teltario.api.newApi.GetUserDataByTicketApi;
import com.teltario.api.newApi.GetWeburlSSOApi;
import com.teltario.api.newApi.QryFileInfoBySlanguageApi;
import com.teltario.ia.asusapp.GetCountryParameter;
import com.teltario.ia.asusapp.MyGlobalVars;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class APIClass {

	private Context mContext;

	public APIClass(Context c) {
		Log.d("myasus", "<APIClass><APIClass><Context><In>");
		mContext = c;
		// The new ApiBase is not kept; it only stores c in the static context that RegisterApi and
		// UnregisterApi read later.
		new ApiBase(mContext);
		Log.d("myasus", "<APIClass><APIClass><Context><Out>");
	}

	public String getAsusMessageLocale() {
		Log.d("myasus", "<APIClass><getLangTwo><In>");
		GetCountryParameter _GetCountryParameter = new GetCountryParameter();
		Log.d("myasus", "<APIClass><getLangTwo><Return>");
		return (String) _GetCountryParameter.getParemeter(MyGlobalVars.language).get("ASUSMessage");
	}

	// ################################################################ Region settings

	private String countryParameter(String key) {
		return new GetCountryParameter().getParemeter(MyGlobalVars.language).get(key);
	}

	public String getLangTwo() {
		return countryParameter("langTWO");
	}

	public String getLangFour() {
		return countryParameter("langFour");
	}

	public String getUserAndPrivacyTerm() {
		return countryParameter("getUserAndPrivacyTerm");
	}

	public String getRegisterUserTerm() {
		return countryParameter("getRegisterUserTerm");
	}

	public String getReceive(String locale) {
		return countryParameter("getReceive");
	}

	/** The region's Facebook page: {id, url}. */
	public HashMap<String, String> getFB_info() {
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("id", countryParameter("fb_id"));
		info.put("url", countryParameter("fb_url"));
		return info;
	}

	/** The device's two-letter country code. */
	public String MsgCountryCode() {
		return Locale.getDefault().getCountry();
	}

	/** A server date (GMT, "yyyy-MM-dd HH:mm:ss", 'T' or '/' also taken) in the region's time zone. */
	public String setTimeZone(String date) {
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			in.setTimeZone(TimeZone.getTimeZone("GMT"));
			SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			out.setTimeZone(TimeZone.getTimeZone(countryParameter("timeZone")));
			return out.format(in.parse(date.replace('T', ' ').replace('/', '-')));
		} catch (Exception e) {
			return date;
		}
	}

	public String tryGetStringInJSONObj(JSONObject obj, String key) {
		return obj == null ? "" : obj.optString(key, "");
	}

	public JSONArray tryGetJArrayInJSONObj(JSONObject obj, String key) {
		return obj == null ? null : obj.optJSONArray(key);
	}

	// ################################################################ Member

	/** Fills MyGlobalVars.loginData with the profile of the ticket's member. */
	public void GetUserDataByTicketURL(String apiId, String ticket) {
		Log.d("myasus", "<APIClass><GetUserDataByTicketURL><In>");
		GetUserDataByTicketApi api = new GetUserDataByTicketApi(apiId, ticketJson(ticket, null));
		if (api.Start()) {
			MyGlobalVars.loginData.putAll(api.getHashMap());
			MyGlobalVars.loginData.put("Ticket", ticket);
		}
	}

	/** The web page url signed in with the current ticket, or the plain url when that fails. */
	public String GetLoginWebURL(String apiId, String url) {
		Log.d("myasus", "<APIClass><GetLoginWebURL><In>");
		GetWeburlSSOApi api = new GetWeburlSSOApi(apiId, ticketJson(currentTicket(), url));
		if (api.Start() && "1".equals(api.getHashMap().get("ResultCode"))) {
			return api.getHashMap().get("ReturnData");
		}
		return url;
	}

	static String currentTicket() {
		String ticket = MyGlobalVars.ssoData.get("Ticket");
		return ticket != null ? ticket : MyGlobalVars.loginData.get("Ticket");
	}

	private static JSONObject ticketJson(String ticket, String url) {
		JSONObject json = new JSONObject();
		try {
			json.put("ticket", ticket);
			if (url != null) {
				json.put("url", url);
			}
		} catch (Exception e) {
			Log.d("myasus", "<APIClass><ticketJson><Exception><" + e + ">");
		}
		return json;
	}

	public void getEducation() {
		new GetEducationApi().Start();
	}

	public void getProfession() {
		new GetProfessionApi().Start();
	}

	public void getCountryCode() {
		new GetCountryCode(mContext).getCountryCode();
	}

	public ArrayList<HashMap<String, String>> getCNstate() {
		GetCnState api = new GetCnState(mContext);
		api.getStateCode();
		return api.getCNState();
	}

	/** The cities of a China province from the cn_state.xml asset: {id, tw, cn, en}. */
	public ArrayList<HashMap<String, String>> getCNcity(String stateId) {
		ArrayList<HashMap<String, String>> cities = new ArrayList<HashMap<String, String>>();
		try (InputStream in = mContext.getAssets().open("cn_state.xml")) {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("city");
			for (int i = 0; i < list.getLength(); i++) {
				Element city = (Element) list.item(i);
				if (city.getAttribute("state").equals(stateId)) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", city.getAttribute("value"));
					for (Node n = city.getFirstChild(); n != null; n = n.getNextSibling()) {
						if (n instanceof Element) {
							map.put(n.getNodeName(), n.getTextContent());
						}
					}
					cities.add(map);
				}
			}
		} catch (Exception e) {
			Log.d("myasus", "<APIClass><getCNcity><Exception><" + e + ">");
		}
		return cities;
	}

	public void registCustomerinfo(JSONObject info) throws Exception {
		ApiClient.send(new com.teltario.api.member.SignUpRequest(info));
	}

	public void updateCustomerinfo(JSONObject info) throws Exception {
		ApiClient.send(new com.teltario.api.model.UpdateProfileRequest(info));
	}

	// ################################################################ Registration and my products

	/** Loads the member's registered products into MyGlobalVars.myProductsHashMap. */
	public void GetRegistedProduct() {
		Log.d("myasus", "<APIClass><GetRegistedProduct><In>");
		LoginApi api = new LoginApi(new HashMap<String, String>());
		if (api.Start()) {
			MyGlobalVars.myProductsHashMap = api.getmProduct();
			MyGlobalVars.myProducts = api.getmProduct();
		}
	}

	public ArrayList<HashMap<String, String>> getMyProduct() {
		return MyGlobalVars.myProductsHashMap;
	}

	/** Maps each registered model to its product picture, for rows without one of their own. */
	public void setProductAlterImage() {
		for (HashMap<String, String> product : MyGlobalVars.myProductsHashMap) {
			if (product.get("image") != null) {
				MyGlobalVars.ProdcutAlternativeImage.put(product.get("model"), product.get("image"));
			}
		}
	}

	public HashMap<String, String> creRegProductURL(String sn, String buyDate, String store, String status) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("SerialNo", sn);
		params.put("BuyDate", buyDate);
		params.put("Store", store);
		params.put("Status", status);
		RegProductApi api = new RegProductApi(params);
		api.Start();
		return api.getHashMap();
	}

	public HashMap<String, String> NewRegProductURL(String sn) {
		NewRegProductApi api = new NewRegProductApi(sn);
		return api.Start() ? api.getHashMap() : new HashMap<String, String>();
	}

	/** {StatusCode, ProductType, ModelName} of a serial number. */
	public HashMap<String, String> qryMemPdtypeModelBySN(String sn) {
		HashMap<String, String> result = new HashMap<String, String>();
		try {
			JSONObject json = ApiClient.send(new com.teltario.api.tmss.FetchTypeModelRequest(sn));
			for (java.util.Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				result.put(key, json.getString(key));
			}
			MyGlobalVars.supportData.putAll(result);
		} catch (Exception e) {
			Log.d("myasus", "<APIClass><qryMemPdtypeModelBySN><Exception><" + e + ">");
		}
		return result;
	}

	public ArrayList<HashMap<String, String>> QryFileInfoBySlanguageURL(String model, String date) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("model", model);
		params.put("date", date);
		QryFileInfoBySlanguageApi api = new QryFileInfoBySlanguageApi(params);
		api.Start();
		return api.getUpdatelist();
	}

	public String qryFileCountURL(String model, String date) {
		return String.valueOf(QryFileInfoBySlanguageURL(model, date).size());
	}

	// ################################################################ Catalogue and search

	public void getProductLine() {
		GetProductLineApi api = new GetProductLineApi();
		if (api.Start()) {
			MyGlobalVars.productsMain = api.getProductsList();
		}
	}

	/** The hot products of every line, into MyGlobalVars.HotProduct. */
	public void getPhoneHotProduct() {
		GetHotProductApi api = new GetHotProductApi(new HashMap<String, String>());
		if (api.Start()) {
			MyGlobalVars.HotProduct = api.getHotProductNodeArray();
		}
	}

	public void getHotProduct(String level2Id) {
		GetHotProductApi api = new GetHotProductApi(level2(level2Id));
		if (api.Start()) {
			MyGlobalVars.HotProductNodeArray = api.getHotProductNodeArray();
		}
	}

	private static HashMap<String, String> level2(String level2Id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ProductLevel2Id", level2Id);
		return params;
	}

	/**
	 * Loads a line's level-3 categories into MyGlobalVars.Level3Product, and its filter groups into
	 * controllerGroupName {AdvanceSearchName, isCategory, ProductLevel3Id} with their values at the
	 * same index of controllerItem {AdvancedSearchValueId, AdvancedSearchValueName, Toggle}.
	 */
	@SuppressWarnings("unchecked")
	public void getAdvancedSearchFilters(String level2Id) {
		ArrayList<HashMap<String, String>> level3 = new ArrayList<HashMap<String, String>>();
		ArrayList<HashMap<String, String>> groups = new ArrayList<HashMap<String, String>>();
		ArrayList<ArrayList<HashMap<String, String>>> items = new ArrayList<ArrayList<HashMap<String, String>>>();
		GetFilterProductGroupApi api = new GetFilterProductGroupApi(level2(level2Id));
		if (api.Start() && api.getHashMap().get("data") != null) {
			for (HashMap<String, String> row : (ArrayList<HashMap<String, String>>) api.getHashMap().get("data")) {
				if ("1".equals(row.get("isCategory"))) {
					level3.add(row);
					continue;
				}
				int g = 0;
				while (g < groups.size() && !(groups.get(g).get("AdvanceSearchName").equals(row.get("AdvanceSearchName"))
						&& groups.get(g).get("ProductLevel3Id").equals(row.get("ProductLevel3Id")))) {
					g++;
				}
				if (g == groups.size()) {
					HashMap<String, String> group = new HashMap<String, String>();
					group.put("AdvanceSearchName", row.get("AdvanceSearchName"));
					group.put("isCategory", row.get("isCategory"));
					group.put("ProductLevel3Id", row.get("ProductLevel3Id"));
					groups.add(group);
					items.add(new ArrayList<HashMap<String, String>>());
				}
				items.get(g).add(row);
			}
		}
		MyGlobalVars.Level3Product = level3;
		MyGlobalVars.controllerGroupName = groups;
		MyGlobalVars.controllerItem = items;
	}

	/** Products of a line matching the chosen filter values ("a,b;c"). */
	public ArrayList<HashMap<String, String>> getFilterAdvancedSearchResult(String level2Id, String category,
			String values, String flag) {
		HashMap<String, String> params = level2(level2Id);
		params.put("Category", category);
		params.put("AdvancedSearchValueId", values);
		params.put("flag", flag);
		GetFilterAdvancedSearchResultApi api = new GetFilterAdvancedSearchResultApi(params);
		api.Start();
		return api.getSearchProduct();
	}

	public ArrayList<HashMap<String, String>> getFilterAdvancedSearchResultByLevel3(String level2Id, String level3Id,
			String page) {
		HashMap<String, String> params = level2(level2Id);
		params.put("ProductLevel3Id", level3Id);
		params.put("page", page);
		GetFilterAdvancedSearchResultByLevel3Api api = new GetFilterAdvancedSearchResultByLevel3Api(params);
		api.Start();
		return api.getFilterAdvancedSearchResultByLevel3();
	}

	private static HashMap<String, String> product(String hashId, String flag) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ProductHashedId", hashId);
		if (flag != null) {
			params.put("flag", flag);
		}
		return params;
	}

	public HashMap<String, String> GetProductOverviewApi(String hashId, String flag) {
		GetProductOverview api = new GetProductOverview(product(hashId, flag));
		api.Start();
		return api.getProductOverviewHash();
	}

	public void getProductInformation(String hashId, String flag) {
		GetProductInformation api = new GetProductInformation(product(hashId, flag));
		if (api.Start()) {
			MyGlobalVars.productInformationArray = api.getProductInformationArray();
			MyGlobalVars.productInformationSmallArray = api.getProductInformationSmallArray();
			MyGlobalVars.ProductFeature = api.getProductFeature();
		}
	}

	/**
	 * The product's specs as group name -> {spec name -> value}; specs outside any named group
	 * are under "spec_item".
	 */
	public HashMap<String, HashMap<String, String>> getProductSpec(String hashId) {
		HashMap<String, HashMap<String, String>> specs = new HashMap<String, HashMap<String, String>>();
		GetProductSpecApi api = new GetProductSpecApi(product(hashId, null));
		if (api.Start()) {
			for (HashMap<String, HashMap<String, String>> group : api.getHashMap().values()) {
				HashMap<String, String> name = group.get("spec_item_group_name");
				String groupName = name == null ? "spec_item" : name.get("spec_item_group_name");
				HashMap<String, String> items = specs.get(groupName);
				if (items == null) {
					items = new HashMap<String, String>();
					specs.put(groupName, items);
				}
				for (Map.Entry<String, HashMap<String, String>> item : group.entrySet()) {
					if (item.getValue().containsKey("name")) {
						items.put(item.getValue().get("name"), item.getValue().get("value"));
					}
				}
			}
		}
		return specs;
	}

	public HashMap<String, String> getProduct_Information_xml(String hashId) {
		GetProduct_Information_xml api = new GetProduct_Information_xml(hashId);
		api.Start();
		return api.getProductInformation();
	}

	public ArrayList<HashMap<String, String>> getDealer(String hashId, String lon, String lat) {
		HashMap<String, String> params = product(hashId, null);
		params.put("lon", lon);
		params.put("lat", lat);
		GetDealerApi api = new GetDealerApi(params);
		api.Start();
		return api.getdealerArray();
	}

	/** Runs a site search of one type (0 news, 1 products, 2 awards) into MyGlobalVars.search4Data. */
	public void getSearchResult(String key, String page, String type) {
		MyGlobalVars.search4Data = new ArrayList<ArrayList<HashMap<String, String>>>();
		MyGlobalVars.search4Data.add(search(key, page, type));
	}

	public ArrayList<HashMap<String, String>> getSearchNewsResult(String key, String page) {
		return search(key, page, "0");
	}

	public ArrayList<HashMap<String, String>> getSearchProductResult(String key, String page) {
		return search(key, page, "1");
	}

	private static ArrayList<HashMap<String, String>> search(String key, String page, String type) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		params.put("page", page);
		params.put("type", type);
		GetSearchResultApi api = new GetSearchResultApi(params);
		api.Start();
		return type.equals("0") ? api.getSearchNewsData() : type.equals("1") ? api.getSearchProductsData() : api.getSearchAwardsData();
	}

}
