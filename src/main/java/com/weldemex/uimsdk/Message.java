/*
 * Holds one chat message of type text, file or location and converts it to and from a small XML
 * document. loadFromXML fills fields from MsgId, MsgType, Content, FileID and FileExt elements
 * found anywhere in the input. toXML writes an xml/Message wrapper whose child elements depend on
 * the type. A type of -1 marks an unrecognized MsgType or a parse failure; toXML then writes an
 * empty Message element.
 */
package com.weldemex.uimsdk;

import android.util.Xml;

import java.io.StringReader;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

class Message {
    /**
     * Numeric type codes. -1, set by setMsgType and loadFromXML, means unknown or unparsable.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_LOCATION = 2;

    /**
     * Defaults are a text type and empty strings, so the getters return null only after a setter
     * was given null.
     */
    private int mMsgType = TYPE_TEXT;
    private String mMsgId = "";
    private String mFileId = "";
    private String mContent = "";
    private String mFileExt = "";

    /**
     * Prepares an outgoing text message. Any file ID or extension from an earlier load stays as it
     * was.
     */
    public void buildText(String msgId,String content)
    {
        mMsgId=msgId;
        mContent=content;
        mMsgType=TYPE_TEXT;
    }

    public String getContent() {
        return mContent;
    }

    public String getFileExt() {
        return mFileExt;
    }

    public String getFileId() {
        return mFileId;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public int getMsgType() {
        return mMsgType;
    }

    /**
     * Fields are not reset first, so values from an earlier message persist unless the new XML
     * overrides them. A repeated tag overwrites the earlier value. On an exception the type
     * becomes -1, but fields already read are kept.
     */
    public void loadFromXML(String xmlStr)
    {
        XmlPullParser xmlPullParser;
        try {
            xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlPullParser.setInput(new StringReader(xmlStr));
            int event = xmlPullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = xmlPullParser.getName();
                        // Tags match by name at any depth. nextText reads the element's text and
                        // moves to its end tag.
                        if (tagName.equals("MsgId")){
                            setMsgId(xmlPullParser.nextText());
                        }
                        // The text is mapped to a code; an unknown value sets the type to -1.
                        if (tagName.equals("MsgType")){
                            setMsgType(xmlPullParser.nextText());
                        }
                        if (tagName.equals("Content")){
                            setContent(xmlPullParser.nextText());
                        }
                        if (tagName.equals("FileID")){
                            setFileId(xmlPullParser.nextText());
                        }
                        if (tagName.equals("FileExt")){
                            setFileExt(xmlPullParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                event = xmlPullParser.next();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Parse errors mark the message as unknown so callers can detect failure by its type.
            mMsgType = -1;
        }
    }
    public void setContent(String content) {
        mContent = content;
    }

    public void setFileExt(String fileExt) {
        mFileExt = fileExt;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    public void setMsgId(String msgId) {
        mMsgId = msgId;
    }

    /**
     * Matching is exact and case-sensitive: "Text" or null maps to -1.
     */
    public void setMsgType(String msgType) {
        if ("text".equals(msgType)){
            mMsgType = TYPE_TEXT;
        }else if ("file".equals(msgType)){
            mMsgType = TYPE_FILE;
        }else if ("location".equals(msgType)){
            mMsgType = TYPE_LOCATION;
        }else{
            mMsgType = -1;
        }
    }

    /**
     * Example: a text message with ID "7" and content "hi" serializes to
     * <xml><Message><MsgType>text</MsgType><MsgId>7</MsgId><Content>hi</Content></Message></xml>.
     * No XML declaration is written, since startDocument is never called.
     */
    public String toXML(){
        XmlSerializer xmlSer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            xmlSer.setOutput(writer);
            xmlSer.startTag("","xml");
            xmlSer.startTag("","Message");
            // A type of -1 matches no case, leaving the Message element empty.
            switch (mMsgType){
                case TYPE_TEXT:
                    xmlSer.startTag("","MsgType");
                    xmlSer.text("text");
                    xmlSer.endTag("","MsgType");

                    xmlSer.startTag("","MsgId");
                    xmlSer.text(mMsgId);
                    xmlSer.endTag("","MsgId");

                    xmlSer.startTag("","Content");
                    xmlSer.text(mContent);
                    xmlSer.endTag("","Content");

                    break;
                // File messages carry FileID and FileExt but no MsgId or Content.
                case TYPE_FILE:
                    xmlSer.startTag("","MsgType");
                    xmlSer.text("file");
                    xmlSer.endTag("","MsgType");

                    xmlSer.startTag("","FileID");
                    xmlSer.text(mFileId);
                    xmlSer.endTag("","FileID");

                    xmlSer.startTag("","FileExt");
                    xmlSer.text(mFileExt);
                    xmlSer.endTag("","FileExt");

                    break;
                // Location messages use the same fields as text messages; only the MsgType value
                // differs.
                case TYPE_LOCATION:
                    xmlSer.startTag("","MsgType");
                    xmlSer.text("location");
                    xmlSer.endTag("","MsgType");

                    xmlSer.startTag("","MsgId");
                    xmlSer.text(mMsgId);
                    xmlSer.endTag("","MsgId");

                    xmlSer.startTag("","Content");
                    xmlSer.text(mContent);
                    xmlSer.endTag("","Content");
                    break;
            }

            xmlSer.endTag("","Message");
            xmlSer.endTag("","xml");
            // Flushing pushes buffered output into the writer before its contents are read.
            xmlSer.flush();
            return writer.toString();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Returns an empty string when serialization throws.
        return "";
    }
}
