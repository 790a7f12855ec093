/*
 * Posts the caller's parameters to the technical-service query URL, adding the login ticket, the
 * customer ID and blank session and IMEI values, and turns the XML reply into a list of maps. The
 * constructor fills the shared parameter map. Run sends the map and stores the parsed root element
 * in mRootElement. Start calls Run and then reads every Techserv element under that root into
 * Techserv. getTechserv returns that same list object, so its contents only mean something after
 * Start has returned true.
 */
package com.teltario.api;

import android.util.Log;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.selderio.http.SelderioHttpPost;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QryTechservByN extends ApiBase{
	private String className = "QryTechservByN";
	//HTTP SEND
	String url;
    /**
     * This is the caller's map itself, not a copy, so the four keys added by the constructor also
     * appear in the caller's map.
     */
    HashMap<String, String> prams;
    ArrayList<HashMap<String, String>> Techserv = new ArrayList<HashMap<String, String>>();

    /**
     * mContext is read before super runs, so it must already hold a context when this object is
     * built; if it is null, the resource lookup throws.
     */
    public QryTechservByN(HashMap<String, String> pHashMap) {

        super(mContext.getResources().getString(R.string.QryTechservByNURL), pHashMap);
        LogTool.FunctionInAndOut(className, "QryTechservByN", InAndOut.In);
        /** 設定呼叫API的方式 (重要!!!) */
        this.url = mContext.getResources().getString(R.string.QryTechservByNURL);
        this.prams = pHashMap;
        // If loginData has no Ticket or Cus_id entry, the key is still added here with a null
        // value.
        this.prams.put("Ticket", MyGlobalVars.loginData.get("Ticket"));
        this.prams.put("CusID", MyGlobalVars.loginData.get("Cus_id"));
        this.prams.put("SessionID", "");
        this.prams.put("IMEI", "");
        LogTool.FunctionInAndOut(className, "QryTechservByN", InAndOut.Out);
    }

    /** Creates a factory whose parsers do not load external entities or external DTDs */
    private static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"};
        // Each feature is set in its own try, so a parser that rejects one feature still gets the
        // others switched off.
        for (String feature : features) {
            try {
                factory.setFeature(feature, false);
            } catch (ParserConfigurationException e) {
                // the parser does not support this feature
            }
        }
        factory.setExpandEntityReferences(false);
        return factory;
    }

    @Override
    protected Boolean Run() {
        LogTool.FunctionInAndOut(className, "Run", InAndOut.In);
        try {
            HttpResponse _HttpResponse = SelderioHttpPost.getResponse(this.url, this.prams);
            // The status is read before parsing but checked only afterwards. A non-200 reply must
            // therefore still be well-formed XML; otherwise parse throws, and Run returns false
            // through the catch with code 2 instead of 1.
            int statusCode = _HttpResponse.getStatusLine().getStatusCode();
            InputStream _InputStream = _HttpResponse.getEntity().getContent();
            DocumentBuilderFactory _Factory = newDocumentBuilderFactory();
            DocumentBuilder _Builder = _Factory.newDocumentBuilder();
            Document _Document;
            // The response content is closed in finally, so it is released even when parsing
            // throws.
            try {
                _Document = _Builder.parse(_InputStream);
            } finally {
                _InputStream.close();
            }
            // mRootElement is set for any reply that parses, including non-200 ones, but Start
            // reads it only when Run returns true.
            mRootElement = _Document.getDocumentElement();
            LogTool.Message(Log.DEBUG,"selderio","statusCode = "+statusCode);
            if (statusCode == 200) {
                LogTool.FunctionReturn(className, "Run", 0);
                return true;
            } else {
                LogTool.FunctionReturn(className, "Run", 1);
                return false;
            }
        } catch (Exception e) {
            LogTool.FunctionException(className, "Run", e);
            LogTool.FunctionReturn(className, "Run", 2);
            return false;
        }
    }

    @Override
    public Boolean Start() {
        LogTool.FunctionInAndOut(className, "Start", InAndOut.In);
        if(Run()){
            try {
                // getElementsByTagName searches all descendants, so Techserv elements at any depth
                // become entries. If there are none, the list stays empty and Start still returns
                // true.
                NodeList _List = mRootElement.getElementsByTagName("Techserv");
                for (int i = 0; i < _List.getLength(); i++) {
                    HashMap<String, String> _HashMap = new HashMap<String, String>();
                    // Each child is stored under its tag name with its full text content, and a
                    // repeated tag keeps only its last value. Example:
                    // <Techserv><Name>A</Name><Tel>1</Tel></Techserv> gives {Name=A, Tel=1}.
                    for(int j =0;j < _List.item(i).getChildNodes().getLength();j++) {
                        Node _Node = _List.item(i).getChildNodes().item(j);
						if(_Node.getNodeName() !="#text") {
                            _HashMap.put(_Node.getNodeName(), _Node.getTextContent());
                        }
                    }
                    // Entries are only appended, so calling Start twice on one instance adds the
                    // same services again.
                    Techserv.add(_HashMap);
                }
                LogTool.FunctionReturn(className, "Start", 0);
                return true;
            } catch (Exception e) {
                LogTool.FunctionException(className, "Start", e);
                LogTool.FunctionReturn(className, "Start", 1);
                return false;
            }
        }else{
            LogTool.FunctionReturn(className, "Start", 2);
            return false;
        }
    }

    public  ArrayList<HashMap<String, String>> getTechserv() {
        LogTool.FunctionInAndOut(className, "getTechserv", InAndOut.In);
        LogTool.FunctionReturn(className, "getTechserv");
        return this.Techserv;
    }
}
