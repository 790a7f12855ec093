/*
 * Downloads an XML feed from a URL held in the app resources and splits it into three lists of
 * string maps: data items, next entries and back entries. Start calls Run to fetch and parse the
 * reply into the inherited root element, then walks the data, next and back elements in that
 * order, each element's child elements becoming one map. The three getters expose the lists once
 * Start has returned true.
 */
package com.teltario.api.newApi;

import android.util.Log;

import com.teltario.api.ApiBase;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.selderio.http.SelderioHttpGet;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GetHomeCIOApi extends ApiBase {
	private String className = "GetHomeCIOApi";
	private String apiUrl;
	/**
	 * Holds one map per data element, including empty ones.
	 */
	private ArrayList<HashMap<String, String>> homeCioData = new ArrayList<HashMap<String, String>>();
	/**
	 * Holds one map per next element found anywhere in the reply.
	 */
	private ArrayList<HashMap<String, String>> nextHomeCioData = new ArrayList<HashMap<String, String>>();	
	/**
	 * Holds one map per back element found anywhere in the reply.
	 */
	private ArrayList<HashMap<String, String>> backHomeCioData = new ArrayList<HashMap<String, String>>();

	private HashMap<String, String> prams;
	
	public GetHomeCIOApi(HashMap<String, String> pHashMap){
		final String funcName = "GetHomeCIOApi";
		LogTool.FunctionInAndOut(this.className, funcName, InAndOut.In);
		
		// The inherited mContext must already be set, since reading the URL resource dereferences
		// it.
		this.apiUrl = mContext.getResources().getString(R.string.GetHomeCIOURL);

		this.prams = pHashMap;
		LogTool.FunctionInAndOut(this.className, funcName, InAndOut.Out);
	}
	
	@Override
	protected Boolean Run(){
		final String funcName = "Run";
		LogTool.FunctionInAndOut(className, funcName, InAndOut.In);
		Boolean result = false;
		try {
			
			HttpResponse _HttpResponse = SelderioHttpGet.getResponse(this.apiUrl, this.prams);
			
			int statusCode = _HttpResponse.getStatusLine().getStatusCode();
			InputStream _InputStream = _HttpResponse.getEntity().getContent();
			// Parser setup also sits inside this try, so the stream is closed when building the
			// parser fails as well as when parsing fails.
			try {
			DocumentBuilderFactory _Factory = DocumentBuilderFactory.newInstance();
			_Factory.setNamespaceAware(true);
			DocumentBuilder _Builder = _Factory.newDocumentBuilder();
			_Builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document _Document = _Builder.parse(_InputStream);
			// mRootElement is replaced before the status code is looked at. A non-200 reply with
			// XML content still updates it while Run returns false.
			mRootElement = _Document.getDocumentElement();
			} finally {
				_InputStream.close();
			}
			
			if(statusCode == 200){
				result = true;
				LogTool.FunctionReturn(className, funcName, 0);
			}else{
				LogTool.Message(Log.INFO, "selderio", "false");
				LogTool.FunctionReturn(className, funcName, 1);
			}
		} catch (Exception e) {
			LogTool.FunctionException(className, funcName, e);
			LogTool.FunctionReturn(className, funcName, 2);
		}
		return result;
	}

	@Override
	public Boolean Start() {
		String funcName = "Start";
		LogTool.FunctionInAndOut(className, funcName, InAndOut.In);
		Boolean result = false;
		if(Run()){
			try {
				
				//get data info
		 		
		 		NodeList _List = mRootElement.getElementsByTagName("data");
		 		// Logs the NodeList object itself, not the data it holds.
		 		LogTool.Message(Log.DEBUG, "selderio", "_List = "+_List);
		 		for (int i = 0; i < _List.getLength(); i++){
		 			HashMap<String, String> _HashMap = new HashMap<String, String>();
		 			// The child list is fetched again on each pass. Each child not named #text
		 			// becomes tag name → text content, and a repeated tag keeps only its last
		 			// value.
		 			for(int j=0;j< _List.item(i).getChildNodes().getLength() ; j++){
		 				Node _Node = _List.item(i).getChildNodes().item(j);
		 				if(_Node.getNodeName()!="#text"){
		 					_HashMap.put(_Node.getNodeName(),  _Node.getTextContent());
		 				}
		 			}
	 				// Added even when the map is empty, unlike in GetDealerApi, so homeCioData
	 				// gets one entry per data element.
	 				this.homeCioData.add(_HashMap);
		 		}
		 		
		 		//get next link
		 		
		 		NodeList _infoList = mRootElement.getElementsByTagName("next");
		 		
		 		// Uses the same flattening as the data pass, giving one map per next element with
		 		// empty maps included.
		 		for(int i = 0;i<_infoList.getLength();i++){
		 			HashMap<String,String> _HashMap = new HashMap<String, String>();
		 			for(int j= 0;j<_infoList.item(i).getChildNodes().getLength();j++){
		 				Node _Node = _infoList.item(i).getChildNodes().item(j);
		 				if(_Node.getNodeName()!="#text"){
		 					_HashMap.put(_Node.getNodeName(), _Node.getTextContent());
		 					
		 				}
		 			}
		 			this.nextHomeCioData.add(_HashMap);
		 		}
		 		//get back link
		 		NodeList _backList = mRootElement.getElementsByTagName("back");
		 		// Uses the same flattening again for back elements, so two back tags give two
		 		// maps.
		 		for(int i = 0;i<_backList.getLength();i++){
			 			HashMap<String,String> _HashMap = new HashMap<String, String>();
			 			for(int j= 0;j<_backList.item(i).getChildNodes().getLength();j++){
			 				Node _Node = _backList.item(i).getChildNodes().item(j);
			 				if(_Node.getNodeName()!="#text"){
			 					_HashMap.put(_Node.getNodeName(), _Node.getTextContent());
			 					
			 				}
			 			}
			 			this.backHomeCioData.add(_HashMap);
			 		}
	 			// Reached only after all three passes. An exception in any pass returns false but
	 			// leaves every map added before it in the lists.
	 			result = true;
	 			LogTool.FunctionReturn(className, funcName, 0);
			} catch (Exception e) {
				LogTool.FunctionException(className, funcName, e);
				LogTool.FunctionReturn(className, funcName, 1);
			}
		}else{
			LogTool.FunctionReturn(className, funcName, 2);
		}
		return result;
	}

	public ArrayList<HashMap<String, String>> getHomeCioData(){
		String methodName ="getHomeCioData";
		LogTool.FunctionInAndOut(className, methodName, InAndOut.In);
		LogTool.FunctionReturn(className, methodName);
		// Returns the live list, empty until Start has succeeded.
		return homeCioData;
	}
	
	public ArrayList<HashMap<String, String>> getNextHomeCioData(){
		String methodName ="getNextHomeCioData";
		LogTool.FunctionInAndOut(className, methodName, InAndOut.In);
		LogTool.FunctionReturn(className, methodName);
		// Returns the live list of next entries, filled by Start.
		return this.nextHomeCioData;
	}
	
	public ArrayList<HashMap<String, String>> getbackHomeCioData(){
		String methodName ="getbackHomeCioData";
		LogTool.FunctionInAndOut(className, methodName, InAndOut.In);
		LogTool.FunctionReturn(className, methodName);
		// Returns the live list of back entries, filled by Start.
		return this.backHomeCioData;
	}
	
}
