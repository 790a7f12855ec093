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
import com.teltario.api.model.FileUploadRequest;
import com.teltario.api.model.SupportMailRequest;
import com.teltario.api.newApi.GetHomeCIOApi;
import com.teltario.api.newApi.GetHomeCIOByIndexApi;
import com.teltario.api.newApi.GetHomeCIOcategoryApi;
import com.teltario.api.newApi.GetQuestionnairesNew;
import com.teltario.api.newApi.GetQuestionnairesResult;
import com.teltario.api.newApi.GetTopNewsApi;
import com.teltario.api.newApi.GetYoutubeApi;
import com.teltario.api.newApi.GetYoutubePlayListIdApi;
import com.teltario.api.request.ActivityListRequest;
import com.teltario.api.request.AddressDataRequest;
import com.teltario.api.request.ApiRequest;
import com.teltario.api.request.ClientTokenRequest;
import com.teltario.api.request.MarketEventDetailRequest;
import com.teltario.api.request.MarketEventListRequest;
import com.teltario.api.request.MarketEventSerialRequest;
import com.teltario.api.request.NoticeRequest;
import com.teltario.api.exception.ApiException;
import com.teltario.api.request.RoadListRequest;
import com.teltario.api.request.SubmitFormRequest;
import com.teltario.api.request.UploadImageRequest;
import com.teltario.api.tmss.ProductTypeRequest;
import com.teltario.api.tmss.SubmitRequest;
import com.teltario.ia.asusapp.GetCountryParameter;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
		return _GetCountryParameter.getParemeter(MyGlobalVars.language).get("ASUSMessage");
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

	/** The service hotline web page of the app's language. */
	public String getHotlineURL() {
		return "https://www.acme.example/support/hotline/?lang=" + getLangTwo();
	}

	/** The community forum (ZenTalk), the forum page the old forum screen opens. */
	public String getZentalkURL() {
		return mContext.getString(R.string.web_forum);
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

	/** The key's text, or null when the object or the key is missing. */
	public String tryGetStringInJSONObj(JSONObject obj, String key) {
		return obj == null || !obj.has(key) ? null : obj.optString(key);
	}

	public JSONArray tryGetJArrayInJSONObj(JSONObject obj, String key) {
		return obj == null ? null : obj.optJSONArray(key);
	}

	// ################################################################ Old chat tab

	/** The chat service of the app's country (its info, the hub, the survey). */
	private String chatServiceUrl() {
		String server = liveChatInfo().ChatServer();
		return String.format(mContext.getString(R.string.livechat_service_url), server == null ? "" : server.toLowerCase(Locale.ROOT));
	}

	/** The app country's chat service settings, made for the app's language when there are none yet. */
	private static com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatInfo liveChatInfo() {
		if (MyGlobalVars.liveChatInfo == null) {
			MyGlobalVars.liveChatInfo = new com.teltario.ia.asusapp.Phone.Home.LiveChat.LiveChatInfo(MyGlobalVars.language);
		}
		return MyGlobalVars.liveChatInfo;
	}

	private static String body(org.apache.http.HttpResponse response) throws Exception {
		if (response == null || response.getStatusLine().getStatusCode() != 200) {
			throw new ApiException(response == null ? 0 : response.getStatusLine().getStatusCode(), "chat service");
		}
		return org.apache.http.util.EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	/** The chat service's texts: Available, servicetime, no_service1 (and pcaty when it names the skill list). */
	public HashMap<String, String> GetLiveChatInfoApi() throws Exception {
		Log.d("myasus", "<APIClass><GetLiveChatInfoApi><In>");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tenant", liveChatInfo().ChatTenant());
		JSONObject info = new JSONObject(body(com.selderio.http.SelderioHttpGet.getResponse(chatServiceUrl() + "/info/service?", params)));
		return ApiClient.map(info);
	}

	/**
	 * The skills of the country's chat service (GetChannelSkill): Name, Description, Active, i_robot ...
	 * No skill at all (ResultCode 99) throws "out of service time"; any other failure throws too.
	 */
	public ArrayList<HashMap<String, String>> getChannelSkill() throws Exception {
		Log.d("myasus", "<APIClass><getChannelSkill><In>");
		liveChatInfo();
		GetChannelSkill api = new GetChannelSkill();
		if (!api.Start()) {
			throw new Exception("1".equals(api.getSkillList().get(0).get("error")) ? "out of service time" : "no skill list");
		}
		return api.getSkillList();
	}

	/** Where the chat client connects: the country's chat service. */
	public String getOnlineChatConnect(Context context) {
		return chatServiceUrl();
	}

	/** The customer's rating of a chat: "1" satisfied, "2" not. */
	public void setSurveyResult(String chatId, String value) {
		Log.d("myasus", "<APIClass><setSurveyResult><In>");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("chatId", chatId);
		params.put("value", value);
		com.selderio.http.SelderioHttpPost.getResponse(chatServiceUrl() + "/info/survey", params);
	}

	/** The chatbot's answer to a question: {answer, voteId (when the answer may be rated)}. */
	public JSONObject ZennyRobot(String question) throws Exception {
		Log.d("myasus", "<APIClass><ZennyRobot><In>");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("question", question);
		params.put("userId", MyGlobalVars.loginData.get("Cus_id") == null ? "" : MyGlobalVars.loginData.get("Cus_id"));
		return new JSONObject(body(com.selderio.http.SelderioHttpGet.getResponse(mContext.getString(R.string.zenny_robot) + "?", params)));
	}

	/** A rating of a chatbot answer (1 helpful, 2 not): {status, message, suggest: [{function_num, url}]}. */
	public JSONObject InputSurveyRecord(int action, String voteId) {
		InputSurveyRecord api = new InputSurveyRecord(action, voteId);
		api.Start();
		return api.getSurveyRecord();
	}

	// ################################################################ Member

	/**
	 * The old screens' password login ("w000000011"): ResultCode "1" with the ticket and cus_id, or
	 * "0" with the server's reason when it refuses the account or password.
	 */
	public HashMap<String, String> ssologin(String apiId, String account, String password) throws Exception {
		Log.d("myasus", "<APIClass><ssologin><" + apiId + ">");
		HashMap<String, String> result = new HashMap<String, String>();
		try {
			session(result, ApiClient.send(new com.teltario.api.member.LoginRequest(account, password)));
		} catch (ApiException e) {
			result.put("ResultCode", "0");
			result.put("ResultDesc", e.getMessage());
		}
		return result;
	}

	/**
	 * The old screens' open-id login, type 0 Google and 1 Facebook, with the account's id and
	 * email: ResultCode "1" as ssologin, "2" when the open id has no member yet.
	 */
	public HashMap<String, String> openID_ssologin(HashMap<String, String> info, int type) throws Exception {
		HashMap<String, String> result = new HashMap<String, String>();
		JSONObject reply = ApiClient.send(new com.teltario.api.member.OpenIdLoginRequest(type == 1 ? "FB" : "GM",
				info.get("id"), info.get("email")));
		if (reply.optBoolean("needSignUp")) {
			result.put("ResultCode", "2");
		} else {
			session(result, reply);
		}
		return result;
	}

	private static void session(HashMap<String, String> result, JSONObject session) throws Exception {
		result.put("ResultCode", "1");
		result.put("ticket", session.getString("ticket"));
		result.put("cus_id", session.getString("customerId"));
	}

	/** The member service's forgotten-password page in the app's language. */
	public String getForgetPWDURL() {
		return "https://account.vendor.example/forgot.aspx?lang=" + getLangFour();
	}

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

	/** The member's rewards by section (space, action, job, lottery), each a list of rows. */
	public HashMap<String, ArrayList<HashMap<String, String>>> getMemberReward() throws Exception {
		JSONObject reply = ApiClient.send(new com.teltario.api.member.MemberRewardRequest());
		HashMap<String, ArrayList<HashMap<String, String>>> reward = new HashMap<String, ArrayList<HashMap<String, String>>>();
		for (String section : new String[] {"space", "action", "job", "lottery"}) {
			JSONArray rows = reply.getJSONArray(section);
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < rows.length(); i++) {
				list.add(ApiClient.map(rows.getJSONObject(i)));
			}
			reward.put(section, list);
		}
		return reward;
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

	/** The page that tells how to register a product (old product registration's FAQ link). */
	public String getRegsiterFAQURL() {
		return core.base.app.settings.AppSettings.getProductRegisterHowToUrl();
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

	/** Runs a site search of one type (0 news, 1 products, 2 awards) into slot type of MyGlobalVars.search4Data: page 1 replaces it, later pages append. */
	public void getSearchResult(String key, String page, String type) {
		while (MyGlobalVars.search4Data.size() < 3) MyGlobalVars.search4Data.add(new ArrayList<HashMap<String, String>>());
		int slot = Integer.parseInt(type);
		if (page.equals("1")) MyGlobalVars.search4Data.set(slot, search(key, page, type));
		else MyGlobalVars.search4Data.get(slot).addAll(search(key, page, type));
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

	// ################################################################ Support cases and repairs

	/** The member's last n support cases into MyGlobalVars.techData; false when the request failed. */
	public boolean qryTechservByNURL(String n, String loginId) {
		Log.d("myasus", "<APIClass><qryTechservByNURL><In>");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Count", n);
		params.put("LoginID", loginId);
		QryTechservByN api = new QryTechservByN(params);
		boolean done = api.Start();
		MyGlobalVars.techData = api.getTechserv();
		return done;
	}

	/** One support case, its Content, into MyGlobalVars.techRightTextData. */
	public void qryTechservByID(String id, String loginId) {
		Log.d("myasus", "<APIClass><qryTechservByID><In>");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("LoginID", loginId);
		QryTechservByN api = new QryTechservByN(params);
		api.Start();
		MyGlobalVars.techRightTextData = api.getTechserv();
	}

	/** Opens a technical support case: {StatusCode ("1" ok), Message (the case id or the error)}. */
	public HashMap<String, String> creTechserv(HashMap<String, String> form) {
		Log.d("myasus", "<APIClass><creTechserv><In>");
		try {
			return ApiClient.sendRequest(new SubmitRequest(form));
		} catch (Exception e) {
			Log.d("myasus", "<APIClass><creTechserv><Exception><" + e + ">");
			HashMap<String, String> failed = new HashMap<String, String>();
			failed.put("StatusCode", "0");
			failed.put("Message", String.valueOf(e.getMessage()));
			return failed;
		}
	}

	/** Attaches a file to the support case named by message; "1" when it was stored. */
	public String Upload_InForm(File file, String account, String pwd, String message) {
		Log.d("myasus", "<APIClass><Upload_InForm><In>");
		FileUploadRequest request = new FileUploadRequest(file, message);
		request.params.put("account", account);
		request.params.put("pwd", pwd);
		try {
			return ApiClient.upload(request);
		} catch (Exception e) {
			Log.d("myasus", "<APIClass><Upload_InForm><Exception><" + e + ">");
			return "0";
		}
	}

	/** Sends a mail to customer service; row 0 of MyGlobalVars.customerData is {StatusCode, Message}. */
	public void creSuggestURL(String name, String email, String tel, String countryCode, String countryName,
			String subject, String topic, String description, String lang) {
		Log.d("myasus", "<APIClass><creSuggestURL><In>");
		SupportMailRequest request = new SupportMailRequest(name, email, tel, countryCode, countryName, subject, topic, description);
		request.params.put("lang", lang);
		try {
			MyGlobalVars.customerData = ApiClient.sendSupportMail(request);
		} catch (Exception e) {
			Log.d("myasus", "<APIClass><creSuggestURL><Exception><" + e + ">");
			HashMap<String, String> failed = new HashMap<String, String>();
			failed.put("StatusCode", "0");
			failed.put("Message", String.valueOf(e.getMessage()));
			MyGlobalVars.customerData = new ArrayList<HashMap<String, String>>();
			MyGlobalVars.customerData.add(failed);
		}
	}

	/** The product types of the support forms: {gname, en_gname}. */
	public ArrayList<HashMap<String, String>> getProductType() {
		return supportProducts(null);
	}

	/** The models of a product type (its en_gname): {gname, en_gname}. */
	public ArrayList<HashMap<String, String>> getProductModel(String type) {
		return supportProducts(type);
	}

	private static ArrayList<HashMap<String, String>> supportProducts(String type) {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray list = ApiClient.requestJsonArray(new ProductTypeRequest(type));
			for (int i = 0; i < list.length(); i++) {
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("gname", list.getJSONObject(i).getString("gname"));
				row.put("en_gname", list.getJSONObject(i).getString("en_gname"));
				rows.add(row);
			}
		} catch (Exception e) {
			Log.d("myasus", "<APIClass><supportProducts><Exception><" + e + ">");
		}
		return rows;
	}

	/** A client token of the repair service ("" when none was given). */
	public String qryClientTokenQuery() {
		try {
			return ApiClient.send(new ClientTokenRequest()).getJSONObject("txBody").getString("tokenId");
		} catch (Exception e) {
			Log.d("myasus", "<APIClass><qryClientTokenQuery><Exception><" + e + ">");
			return "";
		}
	}

	/** The repairs of a serial number or RMA number. */
	public ArrayList<HashMap<String, String>> qryRMAItemList(String token, String sn, String rmaNo) {
		RMAItemQueryForCustomer api = new RMAItemQueryForCustomer(token, sn, rmaNo);
		api.Start();
		return api.qryRepairList();
	}

	// ################################################################ Service centres

	/** The service centres nearest a place into MyGlobalVars.serviceCenterData. */
	public void qryServiceCenterInfoByLastUpdate(String date, String countryIso3, String lat, String lon, String unit) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("date", date);
		params.put("country", countryIso3);
		params.put("lat", lat);
		params.put("lon", lon);
		params.put("unit", unit);
		QryResellerFromAreaID api = new QryResellerFromAreaID(params);
		api.Start();
		MyGlobalVars.serviceCenterData = api.getList();
	}

	public ArrayList<HashMap<String, String>> qryAreaCode(String country, String lang) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("country", country);
		params.put("lang", lang);
		QryAreaCode api = new QryAreaCode(params);
		api.Start();
		return api.getList();
	}

	/** The service centres of an area into MyGlobalVars.serviceCenterData. */
	public void qryResellerFromAreaID(String country, String areaId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("country", country);
		params.put("AREA_ID", areaId);
		QryResellerFromAreaID api = new QryResellerFromAreaID(params);
		api.Start();
		MyGlobalVars.serviceCenterData = api.getList();
	}

	// ################################################################ FAQ

	public ArrayList<HashMap<String, String>> getQuickService() {
		GetQuickService api = new GetQuickService();
		api.Start();
		return api.getCategory();
	}

	public ArrayList<HashMap<String, String>> getQuickServiceVideo(String level) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("level", level);
		GetQuickServiceVideo api = new GetQuickServiceVideo(params);
		api.Start();
		return api.getVideo();
	}

	/** FAQ articles of a search, narrowed to filter keys: {SearchResult: rows, FilterItem: filters}. */
	public HashMap<String, ArrayList<HashMap<String, String>>> getFilterSearchFAQResults(String key, String page,
			ArrayList<String> filterKeys) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keyword", key);
		params.put("page", page);
		params.put("filter", android.text.TextUtils.join(",", filterKeys));
		GetFilterSearchFAQResults api = new GetFilterSearchFAQResults(params);
		api.Start();
		return api.getList();
	}

	public HashMap<String, ArrayList<HashMap<String, String>>> getSearchFAQ(String key, String page) {
		return getFilterSearchFAQResults(key, page, new ArrayList<String>());
	}

	/** FAQ articles of a search as {SUBJECT, URL}. */
	public ArrayList<HashMap<String, String>> getFAQSearch(String keyword, String page) {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (HashMap<String, String> hit : getSearchFAQ(keyword, page).get("SearchResult")) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("SUBJECT", hit.get("Title"));
			row.put("URL", hit.get("URL"));
			rows.add(row);
		}
		return rows;
	}

	/** The FAQ articles as title -> url, as an empty search lists them. */
	public HashMap<String, String> getHotFAQ() {
		HashMap<String, String> hot = new HashMap<String, String>();
		for (HashMap<String, String> hit : getSearchFAQ("", "1").get("SearchResult")) {
			hot.put(hit.get("Title"), hit.get("URL"));
		}
		return hot;
	}

	// ################################################################ News, Home CIO, videos

	/** Appends a page of news ({index}) to MyGlobalVars.indexNewsData. */
	public void getNewsList(HashMap<String, String> params) {
		GetTopNewsApi api = new GetTopNewsApi(params);
		if (api.Start()) {
			MyGlobalVars.indexNewsData.addAll(api.getTopNews());
		}
	}

	/** Appends the articles of a search or page to MyGlobalVars.categoryData. */
	public void getHomeCIO(HashMap<String, String> params) {
		GetHomeCIOApi api = new GetHomeCIOApi(params);
		if (api.Start()) {
			MyGlobalVars.categoryData.addAll(api.getHomeCioData());
		}
	}

	/** Appends a page of a Home CIO tab's articles to MyGlobalVars.HomeCIO[tab]; false when the request failed. */
	public boolean getHomeCIOByIndex(HashMap<String, String> params, int tab) {
		GetHomeCIOByIndexApi api = new GetHomeCIOByIndexApi(params);
		homeCioTabs(tab + 1);
		boolean answered = api.Start();
		if (answered) {
			MyGlobalVars.HomeCIO.get(tab).addAll(api.getHomeCioData());
		}
		return answered;
	}

	public void getHomeCIOcategory() {
		GetHomeCIOcategoryApi api = new GetHomeCIOcategoryApi();
		if (api.Start()) {
			MyGlobalVars.homeCIOcategoryData = api.getCategoryData();
		}
		homeCioTabs(MyGlobalVars.homeCIOcategoryData.size() + 2);
	}

	/** Empties the Home CIO tabs: the two fixed ones and one per category. */
	public void setHomeCIO() {
		MyGlobalVars.HomeCIO = new ArrayList<ArrayList<HashMap<String, String>>>();
		homeCioTabs(MyGlobalVars.homeCIOcategoryData.size() + 2);
	}

	private static void homeCioTabs(int count) {
		while (MyGlobalVars.HomeCIO.size() < count) {
			MyGlobalVars.HomeCIO.add(new ArrayList<HashMap<String, String>>());
		}
	}

	/** The region's newest n videos into MyGlobalVars.video {youtubePic, youtubeTitle, youtubeLink}. */
	public void getYoutube(String n) {
		// The region setting names the channel in an old feed url: .../users/<channel>/uploads?
		String feed = countryParameter("youtube");
		String channel = feed == null ? "" : feed.replaceAll(".*/users/([^/]+)/.*", "$1");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("part", "contentDetails");
		params.put(channel.startsWith("UC") ? "id" : "forUsername", channel);
		params.put("key", "YOUR_API_KEY");
		String playlist = new GetYoutubePlayListIdApi(params).StartAPI();
		HashMap<String, String> items = new HashMap<String, String>();
		items.put("playlistId", playlist);
		items.put("maxResults", n);
		items.put("part", "snippet");
		items.put("key", "YOUR_API_KEY");
		GetYoutubeApi api = new GetYoutubeApi(items);
		api.Start();
		MyGlobalVars.video = api.getYoutubeArray();
	}

	/** A product's picture (fileName names it in the log) from its url; the fallback when it can't be had. */
	public android.graphics.Bitmap getProductImages(String fileName, String url, android.graphics.Bitmap fallback) {
		Log.d("myasus", "<APIClass><getProductImages><In>" + fileName);
		try {
			java.io.InputStream in = new java.net.URL(url).openStream();
			try {
				android.graphics.Bitmap picture = android.graphics.BitmapFactory.decodeStream(in);
				return picture != null ? picture : fallback;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.d("myasus", "<APIClass><getProductImages><Exception>" + e);
			return fallback;
		}
	}

	/** A url with its non-ASCII characters percent-encoded as UTF-8. */
	public String toUtf8(String url) {
		StringBuilder b = new StringBuilder();
		for (byte c : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
			b.append(c >= 0 ? String.valueOf((char) c) : String.format("%%%02X", c & 0xff));
		}
		return b.toString();
	}

	// ################################################################ Questionnaire

	/** The ballot, or the results once the member has voted (isVoteEnd "1"). */
	public ArrayList<HashMap<String, String>> getQuestionnairesNew(String cusId) {
		GetQuestionnairesNew api = new GetQuestionnairesNew(cusId);
		api.Start();
		return api.getVoteData();
	}

	/** Votes for the items ",id,id"; "Success" when the vote was taken. */
	public String voteToServer(String cusId, String items) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cusid", cusId);
		params.put("item", items);
		return new GetQuestionnairesResult(params).Start() ? "Success" : "Fail";
	}

	// ################################################################ Notices (old personal centre)

	/** The notice categories [{id, name}], indexed by a notice's Msg_Type, into MyGlobalVars.messageCategory. */
	public void getMessageCategory() {
		try {
			MyGlobalVars.messageCategory = notices(notice(new NoticeRequest("category")).getJSONArray("data"));
		} catch (Exception e) {
			Log.d("myasus", "<APIClass><getMessageCategory><Exception><" + e + ">");
		}
	}

	/**
	 * A notice operation: "message003" all notices (kept in noticeMessageData), "message004" one list per
	 * category into noticeAllCategoryData, "message009" deletes the notices id ("12,34"). Returns the notices
	 * read; for "message003" their counts (Total, ID_<category>). No caller passes the second and fourth
	 * arguments.
	 */
	public ArrayList<HashMap<String, String>> getMessage(String code, String second, String id, String fourth) throws Exception {
		JSONArray data = notice(id == null ? new NoticeRequest(code) : new NoticeRequest(code, "Id", id)).optJSONArray("data");
		if (code.equals("message004")) {
			ArrayList<ArrayList<HashMap<String, String>>> all = new ArrayList<ArrayList<HashMap<String, String>>>();
			for (int i = 0; i < data.length(); i++) {
				all.add(notices(data.getJSONArray(i)));
			}
			MyGlobalVars.noticeAllCategoryData = all;
			return MyGlobalVars.noticeMessageData;
		}
		if (code.equals("message003")) {
			MyGlobalVars.noticeMessageData = notices(data);
			// The counts the personal centre shows: Total, and ID_<category> for each category.
			HashMap<String, String> counts = new HashMap<String, String>();
			counts.put("Total", String.valueOf(MyGlobalVars.noticeMessageData.size()));
			for (HashMap<String, String> n : MyGlobalVars.noticeMessageData) {
				String key = "ID_" + n.get("Msg_Type");
				counts.put(key, String.valueOf(counts.containsKey(key) ? Integer.parseInt(counts.get(key)) + 1 : 1));
			}
			ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
			result.add(counts);
			return result;
		}
		return data == null ? new ArrayList<HashMap<String, String>>() : notices(data);
	}

	/** The notices of one sender into MyGlobalVars.person_detail_message. */
	public void getPrivateMessagbySenderCus_id(String senderCusId) throws Exception {
		MyGlobalVars.person_detail_message = notices(notice(new NoticeRequest("sender", "Sender", senderCusId)).getJSONArray("data"));
	}

	private static JSONObject notice(NoticeRequest request) throws Exception {
		JSONObject reply = ApiClient.send(request);
		if (reply.optInt("status", -1) != 0) {
			throw new ApiException(0, reply.optString("data"));
		}
		return reply;
	}

	/** The rows of a JSON array, each not yet checked nor in selection mode. */
	private static ArrayList<HashMap<String, String>> notices(JSONArray rows) throws Exception {
		ArrayList<HashMap<String, String>> out = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < rows.length(); i++) {
			HashMap<String, String> row = new HashMap<String, String>();
			JSONObject o = rows.getJSONObject(i);
			for (java.util.Iterator<String> keys = o.keys(); keys.hasNext();) {
				String key = keys.next();
				row.put(key, o.optString(key));
			}
			row.put("isCheck", "0");
			row.put("actionMode", "0");
			out.add(row);
		}
		return out;
	}

	// ################################################################ Market events ({status, data})

	public JSONObject RegProduct_getActivity(String type, String page) {
		return RegProduct_getActivity(type, page, null);
	}

	public JSONObject RegProduct_getActivity(String type, String page, String sn) {
		return event(new ActivityListRequest(type, page, sn));
	}

	public JSONObject RegProduct_getActivityData(String id) {
		return event(new MarketEventDetailRequest(id));
	}

	public JSONObject RegProduct_getCudidActivity() {
		return event(new MarketEventListRequest());
	}

	public JSONObject RegProduct_GetRegisterForm(String activityId, String sn) {
		return event(new MarketEventSerialRequest(activityId, sn));
	}

	public JSONObject RegProduct_Register(HashMap<String, String> form) {
		return event(new SubmitFormRequest(form));
	}

	public JSONObject RegProduct_UploadImage(String base64Jpeg) {
		return event(new UploadImageRequest(base64Jpeg));
	}

	/** [{city: [district, ...]}, ...] */
	public JSONArray RegProduct_getTWCity_District() {
		JSONArray cities = event(new AddressDataRequest()).optJSONArray("data");
		return cities == null ? new JSONArray() : cities;
	}

	public List<String> RegProduct_getCityArea(String city, String district) {
		try {
			return ApiClient.requestObject(new RoadListRequest(city, district));
		} catch (Exception e) {
			Log.d("myasus", "<APIClass><RegProduct_getCityArea><Exception><" + e + ">");
			return new ArrayList<String>();
		}
	}

	/** The device's IPv4 address on its network, for the sign-up form ("" when it has none). */
	public String getMobileIP() {
		try {
			for (java.net.NetworkInterface nic : java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())) {
				for (java.net.InetAddress address : java.util.Collections.list(nic.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof java.net.Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Log.d("myasus", "<APIClass><getMobileIP><Exception><" + e + ">");
		}
		return "";
	}

	/** The reply, or {status: -1, data: the error} when there was none. */
	private static JSONObject event(ApiRequest request) {
		try {
			return ApiClient.send(request);
		} catch (Exception e) {
			Log.d("myasus", "<APIClass><event><Exception><" + e + ">");
			JSONObject failed = new JSONObject();
			try {
				failed.put("status", -1);
				failed.put("data", String.valueOf(e.getMessage()));
			} catch (Exception ignored) {
				// both values are plain
			}
			return failed;
		}
	}

}
