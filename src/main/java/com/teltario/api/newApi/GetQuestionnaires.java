/*
 * Posts a SOAP request for the current questionnaire on behalf of the logged-in customer and sorts
 * the reply by whether that customer has already voted. The constructor loads the endpoint from
 * resources, the body template from MyGlobalVars and a SOAP content-type header. Run fills the
 * template with the customer id, posts it, parses the reply into document and mRootElement, and
 * succeeds only on HTTP 200. Start reads AlreadyVote: for 1 it sets voteEnd and fills
 * voteDataResult, otherwise it clears voteEnd and fills voteData, so callers should check
 * getVoteEnd before choosing a getter.
 */
package com.teltario.api.newApi;

import android.util.Log;

import com.teltario.api.ApiBase;
import com.teltario.ia.asusapp.MyGlobalVars;
import com.teltario.ia.asusapp.R;
import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.selderio.http.SelderioHttpPost;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GetQuestionnaires extends ApiBase{
	private String className = "GetQuestionnaires";
	
	private String apiUrl;
	private String bodystyle;
	private ArrayList<HashMap<String,String>> voteData ;
	private HashMap<String,String> headprams;
	/**
	 * Kept as a field because Start runs its XPath queries against the whole document, while the
	 * tag lookups use mRootElement.
	 */
	private Document document;
	/**
	 * Starts as false, so it also reads false when Start failed before reaching AlreadyVote.
	 */
	private Boolean voteEnd ;
	/**
	 * Filled only when AlreadyVote is 1, while voteData is filled only otherwise; neither list is
	 * cleared between calls.
	 */
	private ArrayList<HashMap<String,String>> voteDataResult;
	
	public GetQuestionnaires(){
		LogTool.FunctionInAndOut(className, "GetQuestionnaires", LogTool.InAndOut.In);
		
		voteDataResult = new ArrayList<HashMap<String,String>>();
		voteData = new ArrayList<HashMap<String,String>>();
		headprams = new HashMap<String , String>();
		voteEnd = false;
		
		apiUrl = mContext.getResources().getString(R.string.GetVoteURL);
		bodystyle = MyGlobalVars.getQuestionnairesBody;
		
		HashMap<String , String> headHashMap = new HashMap<String , String>();
		// SOAP 1.2 content type, the single entry put into headprams.
		headHashMap.put("Content-Type", "application/soap+xml; charset=utf-8");
		
		
		headprams = headHashMap;
		
		LogTool.FunctionInAndOut(className, "GetQuestionnaires", LogTool.InAndOut.Out);
	}
	
	
	
	
	@Override
	protected Boolean Run() {
		LogTool.FunctionInAndOut(className, "Run", LogTool.InAndOut.In);
		
		Boolean b;
		try {
			// With no Cus_id entry in loginData the lookup gives null and the else branch below is
			// taken.
			String cusid = MyGlobalVars.loginData.get("Cus_id");
			LogTool.Message(Log.DEBUG, "Morgan", "cusid = " + cusid);

			String body;
			if(cusid!=null){
				// The id goes into the template through String.format, so the template needs a
				// format specifier for it, and any other % in the template must be escaped or
				// format throws.
				body = String.format(bodystyle,cusid);	
				LogTool.Message(Log.DEBUG, "Morgan", "cusid = " + cusid);
			}else{	
				// default customer id used when nobody is logged in
				body = String.format(bodystyle,"00000000-0000-0000-0000-000000000000");
			}
			LogTool.Message(Log.DEBUG, "Morgan", "body = " + body);
			
			// The POST carries the formatted body with the headers set up in the constructor.
			HttpResponse response = SelderioHttpPost.getResponse(apiUrl, headprams, body);
			int statusCode = response.getStatusLine().getStatusCode();
			InputStream content = response.getEntity().getContent();
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

			try {
				// Parsing comes before the status check, so a non-XML reply makes Run return false
				// through the catch; the stream is closed in either case.
				document = builder.parse(content);
			} finally {
				content.close();
			}
			
			mRootElement = document.getDocumentElement();

			if(statusCode == HttpStatus.SC_OK){
				LogTool.FunctionReturn(className, "Run", 0);
				b = true;
			}else {
				LogTool.Message(Log.INFO, "selderio", "false");
				LogTool.FunctionReturn(className, "Run", 1);
				b = false;
			}
		} catch (Exception e) {
			LogTool.FunctionException(className, "Run",e);
			LogTool.FunctionReturn(className, "Run", 2);
			b = false;
		}
		return b;
	}
	
	@Override
	public Boolean Start() {
		LogTool.FunctionInAndOut(className, "Start", LogTool.InAndOut.In);
		
		Boolean b;
		if(Run()){
			try{
				NodeList testAlreadyVote = mRootElement.getElementsByTagName("AlreadyVote");
				LogTool.Message(Log.DEBUG,  "JSP","ALREADY NODE COUNT = "+Integer.toString(testAlreadyVote.getLength()));			
				if(testAlreadyVote.getLength()==0){
				
				}
				
				// With no AlreadyVote element, item(0) is null, getTextContent throws, and Start
				// returns false with both lists unchanged.
				Node node = mRootElement.getElementsByTagName("AlreadyVote").item(0);
				LogTool.Message(Log.DEBUG,  "Morgan","AlreadyVote="+node.getTextContent());			
				
				// Only the exact text 1 counts as already voted; any other value, including 1 with
				// surrounding whitespace, takes the not-voted branch.
				if(node.getTextContent().equals("1")){
					voteEnd = true;
					
					LogTool.Message(Log.DEBUG,  "Morgan","voteEnd = "+voteEnd);	
					
					XPathFactory xPathfactory = XPathFactory.newInstance();      
					XPath xpath = xPathfactory.newXPath();     


					HashMap<String,String> tempHash = new HashMap<String,String>();
					
					String IdStr = "//QuestionnairesId";
					NodeList mID = (NodeList) xpath.evaluate(IdStr, document, XPathConstants.NODESET);
					// With no QuestionnairesId in the reply, a summary entry holding the first
					// total and the first QuestionnairesItemName goes in ahead of the items, so
					// voteDataResult index 0 is that summary; when an id is present, the list
					// holds only item maps.
					if(mID.getLength()==0){
						voteEnd = true;
						
						String LimitStr = "//total";
						NodeList mLimit = (NodeList) xpath.evaluate(LimitStr, document, XPathConstants.NODESET);
						String total = mLimit.item(0).getTextContent();
						
						tempHash.put("total", total);
						
						String QuesName = "//QuestionnairesItemName";
						NodeList questionnairesName = (NodeList) xpath.evaluate(QuesName, document, XPathConstants.NODESET);
						String QuestionName = questionnairesName.item(0).getTextContent();
						
						tempHash.put("questionName", QuestionName);
						
						voteDataResult.add(tempHash);
						LogTool.Message(Log.DEBUG, "Morgan","Original: voteDataResult= "+voteDataResult);
					}
					
					
					String tt = "//item";
					// Every item element anywhere in the document, in document order; each becomes
					// a map from child element name to text, with later duplicate names
					// overwriting earlier ones.
					NodeList nodlist = (NodeList) xpath.evaluate(tt, document, XPathConstants.NODESET);  
					for(int i=0;i<nodlist.getLength();i++){
						HashMap<String,String> mMap = new HashMap<String,String>();
						for(int j=0;j<nodlist.item(i).getChildNodes().getLength();j++){
							Node node41 =  nodlist.item(i).getChildNodes().item(j);
						
							if(node41.getNodeName()!="#text"){
								mMap.put(node41.getNodeName(), node41.getTextContent());
							}
						}
						voteDataResult.add(mMap);
					
					}
					LogTool.Message(Log.DEBUG, "selderio", "voteData = " + voteDataResult);
					LogTool.FunctionReturn(className, "Start", 0);
					b = true;
				} else{
					voteEnd = false;
					
					XPathFactory xPathfactory = XPathFactory.newInstance();      
					XPath xpath = xPathfactory.newXPath();  
					
					// Header entry built from the first match of each of four elements. If any of
					// them is missing, item(0) is null and the read throws, and voteData gets
					// nothing because tempHash is added only after all four are read.
					HashMap<String,String> tempHash = new HashMap<String,String>();
					
					String IdStr = "//QuestionnairesId";
					NodeList mID = (NodeList) xpath.evaluate(IdStr, document, XPathConstants.NODESET);
					String mQuestionnairesId = mID.item(0).getTextContent();
					
					tempHash.put("QuestionnairesId", mQuestionnairesId);
					
					String LimitStr = "//QuestionnairesLimit";
					NodeList mLimit = (NodeList) xpath.evaluate(LimitStr, document, XPathConstants.NODESET);
					String QuestionnairesLimit = mLimit.item(0).getTextContent();
					
					tempHash.put("QuestionnairesLimit", QuestionnairesLimit);
					
					String TypeStr = "//QuestionnairesType";
					NodeList mType = (NodeList) xpath.evaluate(TypeStr, document, XPathConstants.NODESET);
					String QuestionnairesType = mType.item(0).getTextContent();
					
					tempHash.put("QuestionnairesType", QuestionnairesType);
					
					
					String ItemNameStr = "//QuestionnairesItemName";
					NodeList mItemName = (NodeList) xpath.evaluate(ItemNameStr, document, XPathConstants.NODESET);
					String QuestionnairesItemName = mItemName.item(0).getTextContent();
					
					tempHash.put("QuestionnairesItemName", QuestionnairesItemName);
					
					// voteData index 0 is this header and the item maps follow, so the items start
					// at index 1.
					voteData.add(tempHash);
					
					String tt = "//item";
					NodeList nodlist = (NodeList) xpath.evaluate(tt, document, XPathConstants.NODESET);  
					for(int i=0;i<nodlist.getLength();i++){
						HashMap<String,String> mMap = new HashMap<String,String>();
						for(int j=0;j<nodlist.item(i).getChildNodes().getLength();j++){
							Node node41 =  nodlist.item(i).getChildNodes().item(j);
						
							if(node41.getNodeName()!="#text"){
								mMap.put(node41.getNodeName(), node41.getTextContent());
							}
						}
						voteData.add(mMap);
					
					}
					LogTool.Message(Log.DEBUG, "selderio", "voteData = " + voteData);
					LogTool.FunctionReturn(className, "Start", 0);
					b = true;
				}
			}catch(Exception e){
				LogTool.FunctionException(className, "Start",e);
				LogTool.FunctionReturn(className, "Start", 1);
				b = false;
			}
		}else{
			LogTool.FunctionReturn(className, "Start", 2);
			b = false;
		}
		return b;
	}
	
	public ArrayList<HashMap<String,String>> getVoteDataResult(){
		LogTool.FunctionInAndOut(className, "getVoteDataResult", LogTool.InAndOut.In);
		
		LogTool.FunctionReturn(className, "getVoteDataResult");
		// Returns the live list; it is filled only when AlreadyVote was 1.
		return voteDataResult;
	}
	public ArrayList<HashMap<String,String>> getVoteData(){
		LogTool.FunctionInAndOut(className, "getVoteData", LogTool.InAndOut.In);
		
		LogTool.FunctionReturn(className, "getVoteData");
		// Returns the live list; it is filled only when AlreadyVote held any other value.
		return voteData;
	}
	
	public Boolean  getVoteEnd(){
		LogTool.FunctionInAndOut(className, "getVoteEnd", LogTool.InAndOut.In);
		
		LogTool.FunctionReturn(className, "getVoteEnd");
		return voteEnd ;
	}
}
