/*
 * Builds and reads a small XML message format through the XmlPull API. buildMessage writes a text
 * message as an xml root wrapping a Message element that holds MsgType, MsgId and Content.
 * parseMessage walks any document and copies the text of MsgId, MsgType, Content and FileID
 * elements into a Message. Both print failures and do not throw: building returns an empty string,
 * and parsing returns whatever fields were filled before the error.
 */
package com.weldemex.uimsdk;

import android.util.Xml;

import java.io.StringReader;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
* 分析信息
*/
class XmlFactory {
    public XmlFactory() {
    }

    /**
     * @param msgId
     * @param content
     * @return
     * @Title:[buildMessage]
     * @Description:[构建Message]
     * <xml><Message> <MsgType>text</MsgType>
     * <MsgId>msgId</MsgId>
     * <Content>content</Content> </Message></xml>
     */
    public static String buildMessage(String msgId, String content) {
        // No startDocument call is made, so the output has no XML declaration. Example: msgId "m1"
        // and content "hi" give
        // <xml><Message><MsgType>text</MsgType><MsgId>m1</MsgId><Content>hi</Content></Message></xml>,
        // and the serializer escapes special characters in the text.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag("", "xml");
            serializer.startTag("", "Message");

            serializer.startTag("", "MsgType");
            serializer.text("text");
            serializer.endTag("", "MsgType");

            serializer.startTag("", "MsgId");
            serializer.text(msgId);
            serializer.endTag("", "MsgId");

            serializer.startTag("", "Content");
            serializer.text(content);
            serializer.endTag("", "Content");

            serializer.endTag("", "Message");

            serializer.endTag("", "xml");
            // Flushes buffered output into the StringWriter before it is read.
            serializer.flush();

            return writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so callers get an empty string rather than partial XML.
        return "";
    }

    /**
     * @param strXml
     * @return
     * @Title:[parseMessage]
     * @Description:[解析接收到的消息]
     */
    public static Message parseMessage(String strXml) {
        // Created before parsing so fields set before any failure are still returned.
        Message message = new Message();
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory
                    .newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            StringReader sReader = new StringReader(strXml);
            parser.setInput(sReader);
            int eventType = parser.getEventType();
            // Tags are matched at any depth and regardless of parent. If a tag repeats, the last
            // value wins, and tags not listed here are skipped.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String nodeName = parser.getName();

                    // read the element's text content
                    if (nodeName.equals("MsgId")) {
                        // nextText reads the element's text and stops on its end tag, so the
                        // following next() call continues past the element.
                        message.setMsgId(parser.nextText());
                    }
                    if (nodeName.equals("MsgType")) {
                        message.setMsgType(parser.nextText());
                    }

                    if (nodeName.equals("Content")) {
                        message.setContent(parser.nextText());
                    }

                    if (nodeName.equals("FileID")) {
                        message.setFileId(parser.nextText());
                    }
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }
}
