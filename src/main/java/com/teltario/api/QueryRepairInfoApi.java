/*
 * Builds a form-encoded body for the repair-information query and reads the XML reply into one
 * flat map. The constructor copies SessionID and IMEI from the first map into the caller's second
 * map, adds the login ticket, customer ID and language code, and joins the result with TurnBody
 * into postBody. Run posts postBody and keeps the parsed root in mRootElement. Start calls Run,
 * then stores SSO_CHECK and the children of the first REPAIR_QUERY element in hashmapData, which
 * getHashMap returns.
 */
package com.teltario.api;

import android.util.Log;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.selderio.http.SelderioHttpPost;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QueryRepairInfoApi extends ApiBase {
    private String className = "QueryRepairInfoApi";
    //HTTP SEND
    private String url;
    /**
     * Start replaces this with a new map after a successful Run, so getHashMap returns an empty
     * map until then. A Start that fails partway leaves the entries it had read so far.
     */
    private HashMap<String, String> hashmapData = new HashMap<>();
    private String postBody;

    public QueryRepairInfoApi(HashMap<String, String> pHashMap, HashMap<String, String> myHashMap) {

        super(mContext.getResources().getString(R.string.QryRepairInfoURL), pHashMap);
        LogTool.FunctionInAndOut(className, "QueryRepairInfoApi", InAndOut.In);
        /** 設定呼叫API的方式 (重要!!!) */
        this.url = mContext.getResources().getString(R.string.QryRepairInfoURL);
        // myHashMap is written in place, so the caller's map ends up holding these five keys as
        // well, and any existing values under the same names are overwritten.
        myHashMap.put("sessionid", pHashMap.get("SessionID"));
        myHashMap.put("imei", pHashMap.get("IMEI"));
        // Ticket and customer ID come from loginData. A missing key puts null,
        // which TurnBody writes as the text "null".
        myHashMap.put("ticketid", MyGlobalVars.loginData.get("Ticket"));
        myHashMap.put("cusid", MyGlobalVars.loginData.get("Cus_id"));
        myHashMap.put("langid",MyGlobalVars.Api.getLangFour());
        // postBody is fixed at this point, so changes made to myHashMap after construction never
        // reach the request.
        postBody = TurnBody(myHashMap);
        LogTool.FunctionInAndOut(className, "QueryRepairInfoApi", InAndOut.Out);
    }

    /** Joins the parameters into a key=value&key=value request body */
    public String TurnBody(HashMap<String, String> prams) {
        LogTool.FunctionInAndOut(className, "TurnBody", InAndOut.In);
        String allItem = "";
        int i = 0;
        // Pairs come out in HashMap iteration order, not insertion order, and keys and values are
        // concatenated exactly as given. Example: {imei=1, langid=en} can give either
        // imei=1&langid=en or langid=en&imei=1. An empty map gives an empty string.
        for (String key : prams.keySet()) {
            i++;
            String oneItem = key + "=" + prams.get(key);
            // The first pair starts the string so that no leading & is written; every later pair
            // is prefixed with &.
            if (i == 1) {
                LogTool.Message(Log.DEBUG,"QS2","i = " + i);
                allItem = oneItem;
            } else {
                allItem = allItem + "&" + oneItem;
            }
        }
        LogTool.FunctionReturn(className, "TurnBody");
        return allItem;
    }

    /** Creates a factory whose parsers do not load external entities or external DTDs */
    private static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd"};
        // Each feature is set in its own try, so an unsupported feature does not stop the others
        // from being turned off.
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
            // The form content type matches the key=value&key=value text that TurnBody built.
            HttpResponse _HttpResponse = SelderioHttpPost.getResponse(this.url, this.postBody, "application/x-www-form-urlencoded");
            int statusCode = _HttpResponse.getStatusLine().getStatusCode();
            InputStream _InputStream = _HttpResponse.getEntity().getContent();
            Document _Document;
            try {
                DocumentBuilderFactory _Factory = newDocumentBuilderFactory();
                DocumentBuilder _Builder = _Factory.newDocumentBuilder();
                _Document = _Builder.parse(_InputStream);
            } finally {
                _InputStream.close();
            }
            // Parsing happens before the status check, so an error reply that is not XML lands in
            // the catch, and Run returns false with code 2.
            mRootElement = _Document.getDocumentElement();
            if (statusCode == 200) {
                LogTool.Message(Log.DEBUG,"JSP","STATUS CODE == 200");
                LogTool.FunctionReturn(className, "Run", 0);
                return true;
            } else {
                LogTool.Message(Log.DEBUG,"JSP","STATUS CODE != 200");
                LogTool.Message(Log.INFO,"selderio","Error : "+ statusCode);
                LogTool.FunctionReturn(className, "Run", 1);
                return false;
            }

        } catch (Exception e) {
            // Exceptions on this path are logged only as messages, through e.toString(), rather
            // than through FunctionException.
            LogTool.Message(Log.DEBUG,"JSP","HTTP EXCEPTION");
            LogTool.Message(Log.INFO,"selderio",e.toString());
            LogTool.FunctionReturn(className, "Run", 2);
            return false;
        }
    }

    @Override
    public Boolean Start() {
        LogTool.FunctionInAndOut(className, "Start", InAndOut.In);
        if(Run()){
            try {
                hashmapData = new HashMap<>();
                NodeList _ListSso = mRootElement.getElementsByTagName("SSO_CHECK");
                // item(0) is null when the reply has no SSO_CHECK; the resulting exception makes
                // Start return false with code 1. Only the first SSO_CHECK is read.
                hashmapData.put("SSO_CHECK",_ListSso.item(0).getTextContent());
                // Only direct children of the first REPAIR_QUERY element are copied, each under
                // its tag name with its full text. A child named SSO_CHECK would overwrite the
                // value stored just above.
                NodeList _List = mRootElement.getElementsByTagName("REPAIR_QUERY").item(0).getChildNodes();
                for (int i = 0; i < _List.getLength(); i++) {
                    Node _Node = _List.item(i);
                    if( _Node.getNodeName() != "#text" ) {
                        hashmapData.put(_Node.getNodeName(), _Node.getTextContent());
                    }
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


    public  HashMap<String, String> getHashMap() {
        LogTool.FunctionInAndOut(className, "getHashMap", InAndOut.In);
        LogTool.FunctionReturn(className, "getHashMap");
        return hashmapData;
    }
}
