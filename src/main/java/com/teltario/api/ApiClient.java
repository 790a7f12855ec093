package com.teltario.api;

import android.content.Intent;
import android.util.Log;

import com.selderio.http.SelderioHttpPost;
import com.teltario.api.error.ApiException;
import com.teltario.api.exception.ServiceUnavailableException;
import com.teltario.api.member.LoginRequest;
import com.teltario.api.member.LogoutRequest;
import com.teltario.api.member.OpenIdLoginRequest;
import com.teltario.api.model.EducationItem;
import com.teltario.api.model.EducationListRequest;
import com.teltario.api.model.ParseProfileRequest;
import com.teltario.api.model.ProfessionItem;
import com.teltario.api.model.ProfessionListRequest;
import com.teltario.api.newApi.GetDealerApi;
import com.teltario.api.newApi.GetFilterAdvancedSearchResultApi;
import com.teltario.api.newApi.GetFilterAdvancedSearchResultByLevel3Api;
import com.teltario.api.newApi.GetProductLineApi;
import com.teltario.api.newApi.GetUserDataByTicketApi;
import com.teltario.api.product.ProductLevel3ListRequest;
import com.teltario.api.model.SupportMailRequest;
import com.teltario.api.news.NewsDetailRequest;
import com.teltario.api.newApi.GetTopNewsApi;
import com.teltario.api.request.MarketEventListRequest;
import com.teltario.api.request.RoadListRequest;
import com.teltario.api.request.ApiRequest;
import com.teltario.api.request.ProductDetailRequest;
import com.teltario.api.request.ProductLevel2Request;
import com.teltario.api.request.ProductLinesRequest;
import com.teltario.api.request.SsoRequest;
import com.teltario.api.request.StoreLocationRequest;
import com.teltario.ia.asusapp.AsusAccountManager.AmCheckReceiver;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.Phone.MemberCenter.Login.LoginManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import core.base.app.AppFlags;
import core.base.app.api.member.LoginState;

/**
 * The newer screens' way to the servers: each request object either goes to its JSON endpoint
 * (its url) or is served by the API class that does that work. Calls block, so callers make them
 * on worker threads; a server error status throws ApiException, no reply throws
 * ServiceUnavailableException.
 */
public class ApiClient {

	/** Posts the request's parameters (and the session ticket) to its url and parses the JSON reply. */
	public static JSONObject send(ApiRequest request) throws Exception {
		Log.d("myasus", "<ApiClient><send><In>");
		return new JSONObject(post(request));
	}

	public static JSONObject requestJson(ApiRequest request) throws Exception {
		return send(request);
	}

	static String post(ApiRequest request) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>(request.params);
		String ticket = APIClass.currentTicket();
		if (!params.containsKey("Ticket") && ticket != null) {
			params.put("Ticket", ticket);
		}
		HttpResponse response = SelderioHttpPost.getResponse(request.url, params);
		if (response == null) {
			throw new ServiceUnavailableException(request.url);
		}
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		int status = response.getStatusLine().getStatusCode();
		if (status != 200) {
			throw new ApiException(status, body);
		}
		if (request instanceof LoginRequest || request instanceof OpenIdLoginRequest) {
			keepSession(new JSONObject(body));
		} else if (request instanceof LogoutRequest) {
			MyGlobalVars.loginData.clear();
			MyGlobalVars.ssoData.clear();
			MyGlobalVars.checkLogin = false;
		}
		return body;
	}

	/** Keeps a login's ticket, ids and the member's profile where the API classes and screens read them. */
	private static void keepSession(JSONObject session) {
		if (!session.has("ticket")) {
			return;
		}
		for (HashMap<String, String> data : new HashMap[] {MyGlobalVars.loginData, MyGlobalVars.ssoData}) {
			data.put("Ticket", session.optString("ticket"));
			data.put("Cus_id", session.optString("customerId"));
			data.put("LoginID", session.optString("accountName"));
		}
		MyGlobalVars.memberInfo.put("HasPassword", session.optString("hasPassword"));
		// The old screens' login flag follows the login state (LoginState reads loginData).
		MyGlobalVars.checkLogin = LoginState.isLoggedIn();
		// The device account follows the login, whichever screen logged in (Home or Settings > Accounts).
		AppFlags.getContext().sendBroadcast(new Intent(AppFlags.getContext(), AmCheckReceiver.class));
		try {
			// The member's profile (name ...), where the screens read it.
			LoginManager.getInstance().refreshSession();
		} catch (Exception e) {
			Log.d("myasus", "<ApiClient><keepSession> " + e);
		}
	}

	/** The rows of a list request, from the API class serving it. */
	public static ArrayList<HashMap<String, String>> requestList(ApiRequest request) throws Exception {
		Log.d("myasus", "<ApiClient><requestList><In>");
		if (request instanceof ProductLinesRequest) {
			GetProductLineApi api = new GetProductLineApi();
			check(api.Start(), api);
			return api.getProductsList();
		}
		if (request instanceof ProductLevel2Request) {
			GetFilterProductGroupApi api = new GetFilterProductGroupApi(request.params);
			check(api.Start(), api);
			ArrayList<HashMap<String, String>> level3 = new ArrayList<HashMap<String, String>>();
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, String>> rows = (ArrayList<HashMap<String, String>>) api.getHashMap().get("data");
			for (int i = 0; rows != null && i < rows.size(); i++) {
				if ("1".equals(rows.get(i).get("isCategory"))) {
					level3.add(rows.get(i));
				}
			}
			// A line without level-3 categories is an error: the screen then lists its products.
			check(!level3.isEmpty(), api);
			return level3;
		}
		if (request instanceof ProductLevel3ListRequest) {
			GetFilterAdvancedSearchResultByLevel3Api api = new GetFilterAdvancedSearchResultByLevel3Api(request.params);
			check(api.Start(), api);
			return api.getFilterAdvancedSearchResultByLevel3();
		}
		if (request instanceof com.teltario.api.product.ProductLevel2ListRequest) {
			GetFilterAdvancedSearchResultApi api = new GetFilterAdvancedSearchResultApi(request.params);
			check(api.Start(), api);
			return api.getSearchProduct();
		}
		if (request instanceof NewsDetailRequest) {
			GetTopNewsApi api = new GetTopNewsApi(request.params);
			check(api.Start(), api);
			return api.getTopNews();
		}
		throw new IllegalArgumentException(request.getClass().getName());
	}

	private static void check(boolean ok, ApiBase api) throws ApiException {
		if (!ok) {
			throw new ApiException(0, api.getErrorMsg());
		}
	}

	/** A product's name and picture: {model_name, Image}. */
	public static HashMap<String, String> requestMap(ProductDetailRequest request) throws Exception {
		GetProduct_Information_xml api = new GetProduct_Information_xml(request.params.get("ProductHashedId"));
		check(api.Start(), api);
		return api.getProductInformation();
	}

	public static Collection<HashMap<String, String>> getStoreList(StoreLocationRequest request) throws Exception {
		GetDealerApi api = new GetDealerApi(request.params);
		check(api.Start(), api);
		return api.getdealerArray();
	}

	/** The items of an option list: EducationItem or ProfessionItem. */
	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> fetchList(ApiRequest request) throws Exception {
		ArrayList<Object> items = new ArrayList<Object>();
		if (request instanceof EducationListRequest || request instanceof ProfessionListRequest) {
			boolean education = request instanceof EducationListRequest;
			ArrayList<HashMap<String, String>> options = education ? MyGlobalVars.educationCodeArray : MyGlobalVars.professionCodeArray;
			options.clear();
			ApiBase api = education ? new GetEducationApi() : new GetProfessionApi();
			check(api.Start(), api);
			for (HashMap<String, String> option : options) {
				for (Map.Entry<String, String> e : option.entrySet()) {
					items.add(education ? new EducationItem(e.getValue(), e.getKey()) : new ProfessionItem(e.getValue(), e.getKey()));
				}
			}
			return (ArrayList<T>) items;
		}
		if (request.getClass() == ApiRequest.class) {
			// A plain request with a count: the region's newest videos.
			MyGlobalVars.Api.getYoutube(String.valueOf(request.count));
			return (ArrayList<T>) MyGlobalVars.video;
		}
		throw new IllegalArgumentException(request.getClass().getName());
	}

	/** The value of a one-value reply: a new ticket for GetTicketRequest. */
	public static String fetchString(ApiRequest request) throws Exception {
		return send(request).getString("ticket");
	}

	/** The profile of a ticket's member, with the app's key names. */
	public static Map<String, String> fetchMap(ParseProfileRequest request) throws Exception {
		GetUserDataByTicketApi api = new GetUserDataByTicketApi("sso0000004", new JSONObject(request.params));
		check(api.Start(), api);
		return api.getHashMap();
	}

	/** A web page url signed in with the member's ticket. */
	public static String fetch(SsoRequest request) throws Exception {
		return MyGlobalVars.Api.GetLoginWebURL("sso0000006", request.params.get("url"));
	}

	/** The member's registered products, into MyGlobalVars.myProducts. */
	public static void loadMyProducts(com.teltario.api.member.ProductListRequest request) throws Exception {
		MyGlobalVars.Api.GetRegistedProduct();
	}

	public static void fetchMyProducts(com.teltario.api.product.MyProductListRequest request) throws Exception {
		MyGlobalVars.Api.GetRegistedProduct();
	}

	/** A support mail: row 0 is {StatusCode ("1" ok), Message (the case id or the error text)}. */
	public static ArrayList<HashMap<String, String>> sendSupportMail(SupportMailRequest request) throws Exception {
		JSONArray rows = new JSONArray(post(request));
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < rows.length(); i++) {
			list.add(map(rows.getJSONObject(i)));
		}
		return list;
	}

	/** The logged-in member's card, for LoginState. */
	public static com.google.gson.JsonObject getMembership(com.teltario.api.member.MembershipRequest request) throws Exception {
		return com.google.gson.JsonParser.parseString(post(request)).getAsJsonObject();
	}

	/** A one-object JSON reply as Gson reads it: the settings for SettingsRequest. */
	public static com.google.gson.JsonObject getJson(ApiRequest request) throws Exception {
		return com.google.gson.JsonParser.parseString(post(request)).getAsJsonObject();
	}

	/** The purchase page of a one-page warranty purchase: {Status_Code, Detail_Msg}. */
	public static com.google.gson.JsonObject getBuyUrl(ApiRequest request) throws Exception {
		return getJson(request);
	}

	/** The benefits of the member's level, for LoginState. */
	public static com.google.gson.JsonElement getBenefits(com.teltario.api.member.BenefitListRequest request) throws Exception {
		return com.google.gson.JsonParser.parseString(post(request));
	}

	/** The fields of a one-object reply as strings. */
	public static HashMap<String, String> sendRequest(ApiRequest request) throws Exception {
		return map(send(request));
	}

	static HashMap<String, String> map(JSONObject json) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, json.getString(key));
		}
		return map;
	}

	/** Uploads a support case's file; the reply text, "1" when it was stored. */
	public static String upload(com.teltario.api.model.FileUploadRequest request) throws Exception {
		HashMap<File, String> files = new HashMap<File, String>();
		files.put(request.file, "application/octet-stream");
		HttpResponse response = SelderioHttpPost.uploadFile(request.url, request.params, files);
		if (response == null) {
			throw new ServiceUnavailableException(request.url);
		}
		return EntityUtils.toString(response.getEntity(), "UTF-8").trim();
	}

	public static String uploadFile(com.teltario.api.tmss.FileUploadRequest request) throws Exception {
		return upload(request);
	}

	/** A {status, data} reply of the market-event service. */
	public static JSONObject queryJson(ApiRequest request) throws Exception {
		return send(request);
	}

	public static JSONObject requestJSONObject(ApiRequest request) throws Exception {
		return send(request);
	}

	/** A {status, data} reply; a list request without rows throws ApiException (nothing to show). */
	public static JSONObject execute(ApiRequest request) throws Exception {
		JSONObject reply = send(request);
		JSONArray rows = reply.optJSONArray("data");
		if (request instanceof MarketEventListRequest && (reply.getInt("status") != 0 || rows == null || rows.length() == 0)) {
			throw new ApiException(reply.getInt("status"), reply.optString("data"));
		}
		return reply;
	}

	/** The data array of a {status, data} reply. */
	public static JSONArray requestJSONArray(ApiRequest request) throws Exception {
		return send(request).getJSONArray("data");
	}

	/** A reply as an object: the road names (List of String) for RoadListRequest, else the JSON object. */
	@SuppressWarnings("unchecked")
	public static <T> T requestObject(ApiRequest request) throws Exception {
		JSONObject reply = send(request);
		if (request instanceof RoadListRequest) {
			List<String> roads = new ArrayList<String>();
			JSONArray data = reply.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				roads.add(data.getString(i));
			}
			return (T) roads;
		}
		return (T) reply;
	}

	/** A reply that is a JSON array. */
	public static JSONArray requestJsonArray(ApiRequest request) throws Exception {
		return new JSONArray(post(request));
	}

	public static JSONArray requestArray(ApiRequest request) throws Exception {
		return requestJsonArray(request);
	}

	/** Sends a live chat's rating; the reply is not needed. */
	public static void submitSurvey(com.teltario.api.model.SurveyRequest request) throws Exception {
		send(request);
	}
}
