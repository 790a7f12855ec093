/*
 * Requests notice subjects with an HTTP GET and returns each NOTICE element of the XML reply as a
 * map. The constructor appends every caller parameter to a fixed query URL and stores the request
 * in mHttpGet. Start calls the inherited Run, then reads the NOTICE elements from mRootElement
 * into mList, which getList returns.
 */
package com.teltario.api;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.UIComponent.LogTool.InAndOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QuerySubjectApi extends ApiBase{
    private String className = "QuerySubjectApi";
    ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();

    public QuerySubjectApi(HashMap<String, String> pHashMap) {
        LogTool.FunctionInAndOut(className, "QuerySubjectApi", InAndOut.In);
        StringBuilder _Builder = new StringBuilder("https://notices.example/webservice/noticecenter/query_notice.asmx/QuerySubject?");
        Set<Map.Entry<String, String>> _EntrySet = pHashMap.entrySet();
        // Each pair is written as &key=value in HashMap iteration order, with values appended as
        // given. An empty map leaves the URL ending at the question mark.
        for (Map.Entry<String, String> entry : _EntrySet) {
            _Builder.append("&");
            _Builder.append(entry.getKey());
            _Builder.append("=");
            _Builder.append(entry.getValue());
        }
        mHttpGet = new HttpGet(_Builder.toString());
        LogTool.FunctionInAndOut(className, "QuerySubjectApi", InAndOut.Out);
    }

    @Override
    public Boolean Start() {
        LogTool.FunctionInAndOut(className, "Start", InAndOut.In);
        if(Run()){
            try {
                NodeList _List = mRootElement.getElementsByTagName("NOTICE");
                for (int i = 0; i < _List.getLength(); i++) {
                    HashMap<String, String> _Map = new HashMap<String, String>();
                    // Children are copied under their tag names with their full text content; a
                    // repeated tag keeps its last value.
                    for(int j =0;j < _List.item(i).getChildNodes().getLength();j++) {
                        Node _Node = _List.item(i).getChildNodes().item(j);
                        if(_List.item(i).getChildNodes().item(j).getNodeName()!="#text") {
                            _Map.put(_Node.getNodeName(), _Node.getTextContent());
                        }
                    }
                    // A NOTICE with no child nodes yields an empty map and is left out of the
                    // list.
                    if (!_Map.isEmpty()) {
                        // mList is only appended to, so calling Start again adds the same notices
                        // a second time.
                        mList.add(_Map);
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

    public  ArrayList<HashMap<String, String>> getList() {
        LogTool.FunctionInAndOut(className, "getList", InAndOut.In);
        LogTool.FunctionReturn(className, "getList");
        return this.mList;
    }
}
