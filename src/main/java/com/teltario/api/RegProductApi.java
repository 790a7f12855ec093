/*
 * Sends a product registration request as an HTTP GET and reads the StatusCode and Message from
 * the XML reply. The constructor adds the login ticket, the customer ID and empty session and IMEI
 * values to the caller's map. Run sends that map to the registration URL and stores the parsed
 * root in mRootElement. Start calls Run and copies the two values into mHashMap, which getHashMap
 * returns.
 */
package com.teltario.api;

import android.util.Log;

import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;
import com.selderio.http.SelderioHttpGet;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.w3c.dom.Document;

public class RegProductApi extends ApiBase{
	private String className = "RegProductApi";
	//HTTP SEND
	String url;
    /**
     * This is the same map the caller passed, so the four keys the constructor adds are visible to
     * the caller.
     */
    HashMap<String, String> prams;

    public RegProductApi(HashMap<String, String> pHashMap) {

        // mContext is read before super runs, so it must already hold a context when this object
        // is built; if it is null, the resource lookup throws.
        super(mContext.getResources().getString(R.string.CreRegProductURL), pHashMap);
        LogTool.FunctionInAndOut(className, "RegProductApi", InAndOut.In);
        /** 設定呼叫API的方式 (重要!!!) */
        this.url = mContext.getResources().getString(R.string.CreRegProductURL);
        this.prams = pHashMap;
        this.prams.put("Ticket", MyGlobalVars.loginData.get("Ticket"));
        // If loginData has no Cus_id (or Ticket) entry, the key is still added with a null value.
        this.prams.put("CusID", MyGlobalVars.loginData.get("Cus_id"));
        this.prams.put("SessionID", "");
        this.prams.put("IMEI", "");
        LogTool.FunctionInAndOut(className, "RegProductApi", InAndOut.Out);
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
            // The parameters go to SelderioHttpGet, unlike the POST-based queries. The service's
            // own StatusCode in the body is never checked by Start; it is only copied for the
            // caller.
            HttpResponse _HttpResponse = SelderioHttpGet.getResponse(this.url, this.prams);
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
            // The reply is parsed before the HTTP status is checked, so a non-XML error body ends
            // in the catch, and Run returns false with code 2.
            mRootElement = _Document.getDocumentElement();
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
                LogTool.Message(Log.DEBUG, "QS2", "Reg_RegProduct00000");
                // item(0) is null when StatusCode is absent, so Start returns false with code 1
                // and Message is not stored. If only Message is absent, StatusCode has already
                // been put.
                mHashMap.put("StatusCode", mRootElement.getElementsByTagName("StatusCode").item(0).getTextContent());
                mHashMap.put("Message", mRootElement.getElementsByTagName("Message").item(0).getTextContent());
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

    /**
     * Returns the inherited map itself, not a copy, so changes made by the caller show up in it.
     */
    public  HashMap<String, String> getHashMap() {
        LogTool.FunctionInAndOut(className, "getHashMap", InAndOut.In);
        LogTool.FunctionReturn(className, "getHashMap");
        return mHashMap;
    }
}
