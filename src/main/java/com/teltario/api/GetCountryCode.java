/*
 * Loads the bundled asset country_code_table.xml into the global country-code collections in
 * MyGlobalVars. For each <Country name="..."> element, a Code2 child adds {name: code2} to
 * countryCode2Array. A Code child adds {name: code} to countryCodeArray and sets the same pair in
 * the countryCode map. Loading only happens while either array is empty, so calls after a full
 * load do nothing; if just one array is empty, both are still appended to.
 */
package com.teltario.api;

import android.content.Context;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetCountryCode {
	private String className = "GetCountryCode";
	Context mContext;
	
	public GetCountryCode(Context pContext){
		LogTool.FunctionInAndOut(className, "GetCountryCode", LogTool.InAndOut.In);
		mContext = pContext;
		LogTool.FunctionInAndOut(className, "GetCountryCode", LogTool.InAndOut.Out);
	}
	
	public void getCountryCode(){
		LogTool.FunctionInAndOut(className, "getCountryCode", LogTool.InAndOut.In);
		try{
			// For example, if countryCodeArray already has entries but countryCode2Array is empty,
			// the reload adds a second set of entries to countryCodeArray.
			if(MyGlobalVars.countryCodeArray.size()==0 || MyGlobalVars.countryCode2Array.size()==0){
			InputStream input = mContext.getAssets().open("country_code_table.xml");
			Document document;
			try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(input);                  //如果要通过其他方式解析xml，需要修改这里                
			}finally{
				input.close();
			}
			NodeList nodeList = document.getDocumentElement().getElementsByTagName("Country");
		
			for (int i = 0; i < nodeList.getLength(); i++) { 		
				 Element node = (Element) nodeList.item(i);
				 NodeList childNodeList = node.getChildNodes();
				 for(int j = 0 ; j < childNodeList.getLength(); j++) {
                 	 Node childstr = childNodeList.item(j);
                 	 // Skips whitespace text nodes between the child elements.
                 	 if (childstr.getNodeName() != "#text") {
                 		 HashMap<String, String> countryCode = new HashMap<String, String>();
                 		 // Any other non-element child would fail this cast; the outer catch then
                 		 // logs the error and stops the load partway through.
                 		 Element childNode = (Element) childNodeList.item(j);
                 		 if(childNode.getNodeName().equals("Code2")){
                 			// For example, <Country name="A"><Code2>AA</Code2></Country> adds
                 			// {A=AA} to countryCode2Array.
                 			countryCode.put(node.getAttribute("name"), childNode.getTextContent());
                 			MyGlobalVars.countryCode2Array.add(countryCode);
                 		 }else if(childNode.getNodeName().equals("Code")){
                 			countryCode.put(node.getAttribute("name"), childNode.getTextContent());
                 			// The map is keyed by country name, so a repeated name overwrites the
                 			// earlier code, while countryCodeArray keeps both entries.
                 			MyGlobalVars.countryCode.put(node.getAttribute("name"), childNode.getTextContent());
                 			
                 			MyGlobalVars.countryCodeArray.add(countryCode);
                 		 }
                 	 }
				 }
			}
			}
		}catch (Exception e){
			LogTool.FunctionException(className, "Run", e);
		}
		LogTool.FunctionInAndOut(className, "getCountryCode", LogTool.InAndOut.Out);
	}

}
