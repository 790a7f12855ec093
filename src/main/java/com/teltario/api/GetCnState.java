/*
 * Reads the bundled asset cn_state.xml and turns every <id> element into a map. Each map holds
 * "id" (taken from the value attribute) plus one entry per child element, mapping the child's name
 * to its text. getStateCode must run before getCNState; otherwise the list is empty. A parse
 * failure is logged, and any entries added before it stay in the list.
 */
package com.teltario.api;

import android.content.Context;

import com.teltario.ia.asusapp.UIComponent.LogTool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetCnState {
	private String className = "GetCnState";
	/**
	 * Grows with every getStateCode call, because nothing clears it.
	 */
	ArrayList<HashMap<String, String>> state_list = new ArrayList<HashMap<String, String>>();
	Context mContext;
	
	public GetCnState(Context pContext){
		LogTool.FunctionInAndOut(className, "GetCnState", LogTool.InAndOut.In);
		mContext = pContext;
		LogTool.FunctionInAndOut(className, "GetCnState", LogTool.InAndOut.Out);
	}
	
	public void getStateCode(){
		LogTool.FunctionInAndOut(className, "getStateCode", LogTool.InAndOut.In);
		InputStream input = null;
		try{
			input = mContext.getAssets().open("cn_state.xml");
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(input);                  /*如果要通过其他方式解析xml，需要修改这里*/                
			// getElementsByTagName matches <id> elements at any depth, not only direct children of
			// the root.
			NodeList nodeList = document.getDocumentElement().getElementsByTagName("id");
		
			for (int i = 0; i < nodeList.getLength(); i++) { 		
				HashMap<String, String> state_info = new HashMap<String, String>(); 
				 Element node = (Element) nodeList.item(i);
				 // For example, <id value="11"><name>A</name></id> gives {id=11, name=A}.
				 state_info.put("id", node.getAttribute("value"));
				 if (node.getNodeName() != "#text") {
					 for(int j=0;j<node.getChildNodes().getLength();j++){
						 Node childnode = node.getChildNodes().item(j);
						 // Skips the whitespace text nodes that lie between child elements.
						 if (childnode.getNodeName().equals("#text") == false) {
							 state_info.put(childnode.getNodeName(), childnode.getTextContent());
						 }
					 }
					 state_list.add(state_info);
				 }
			}
		}catch (Exception e){
			LogTool.FunctionException(className, "Run", e);
		}finally{
			if (input != null) {
				// An error while closing is ignored, because the data has already been read.
				try { input.close(); } catch (Exception e) { }
			}
		}
		LogTool.FunctionInAndOut(className, "getStateCode", LogTool.InAndOut.Out);
	}
	
	public ArrayList<HashMap<String, String>> getCNState(){
		LogTool.FunctionInAndOut(className, "getCNState", LogTool.InAndOut.In);
		LogTool.FunctionReturn(className, "getCNState");
		return state_list;
	}
}
