/*
 * Fetches dealer records from a web service as XML and flattens them into a list of string maps.
 * The constructor fixes the request URL and parameters. Start calls Run, which performs the GET
 * and parses the body into the inherited root element, then walks every Dealer element and turns
 * its child elements into one map each. Callers read the result through getdealerArray after Start
 * returns true.
 */
package com.teltario.api.newApi;

import android.util.Log;

import com.teltario.api.ApiBase;
import com.teltario.ia.asusapp.MyGlobalVars;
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

public class GetDealerApi extends ApiBase{

	private String className = "GetDealerApi";
	private String apiUrl;
	/**
	 * Filled by Start with one map per Dealer that has at least one non-text child. Nothing here
	 * clears it, so a second Start appends to the earlier entries.
	 */
	private ArrayList<HashMap<String, String>> dealerArray = new ArrayList<HashMap<String, String>>();

	private HashMap<String, String> prams;
	
	public GetDealerApi(HashMap<String, String> pHashMap){
		final String funcName = "GetDealerApi";
		LogTool.FunctionInAndOut(this.className, funcName, InAndOut.In);
		
		// The two-letter language code from MyGlobalVars becomes a path segment. The URL stops at
		// '?' and is passed together with prams to SelderioHttpGet.getResponse in Run.
		this.apiUrl ="http://www.vendor.example/"+MyGlobalVars.Api.getLangTwo()+"/GetData.asmx/getDealer?";
		// Calling toString here means pHashMap must not be null, or the constructor throws.
		LogTool.Message(Log.DEBUG, "JSP", pHashMap.toString());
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
			LogTool.Message(Log.DEBUG, "selderio", "statusCode = "+statusCode);
			InputStream _InputStream = _HttpResponse.getEntity().getContent();
			DocumentBuilderFactory _Factory = DocumentBuilderFactory.newInstance();
			_Factory.setNamespaceAware(true);
			DocumentBuilder _Builder = _Factory.newDocumentBuilder();
			// Every external entity or DTD reference is answered with an empty input instead of
			// being fetched.
			_Builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Document _Document;
			try {
				_Document = _Builder.parse(_InputStream);
			} finally {
				// Closing in finally releases the response stream whether parse succeeds or
				// throws.
				_InputStream.close();
			}
			// The root is stored before the status check, so a non-200 reply with an XML body
			// still replaces mRootElement while Run returns false. A body that is not XML throws,
			// lands in the catch and also yields false.
			mRootElement = _Document.getDocumentElement();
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
				
				// getElementsByTagName matches Dealer elements at any depth, in document order.
				NodeList _List = mRootElement.getElementsByTagName("Dealer");
		 		for (int i = 0; i < _List.getLength(); i++){
		 			NodeList _Dealer =_List.item(i).getChildNodes();
		 			HashMap<String, String> _HashMap = new HashMap<String, String>();
		 			for(int j=0;j< _Dealer.getLength() ; j++){
		 				Node _Node = _Dealer.item(j);
		 				// The check is on the node name #text, the name DOM gives to text between
		 				// tags. Every other child becomes key = its tag name, value = its full
		 				// text content, and a repeated tag name keeps only its last value.
		 				if(_Node.getNodeName()!="#text"){
		 					_HashMap.put(_Node.getNodeName(),  _Node.getTextContent());
		 				}
		 				
		 			}
		 			// A Dealer with no element children adds nothing, so the list can be shorter
		 			// than the number of Dealer tags.
		 			if(_HashMap.size()>0){
		 				this.dealerArray.add(_HashMap);
		 			}
		 		}
	 			// Reached only if no child access threw. An exception midway returns false but
	 			// leaves the maps added so far in dealerArray.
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

	public ArrayList<HashMap<String, String>> getdealerArray(){
		String methodName ="getdealerArray";
		LogTool.FunctionInAndOut(className, methodName, InAndOut.In);
		LogTool.FunctionReturn(className, methodName);
		// Returns the field itself, so changes made by the caller show up here. The list stays
		// empty until Start has succeeded.
		return dealerArray;
	}

}
