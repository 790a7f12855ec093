/*
 * Plain public-field holder for one chat message: sender identity and type, sequence number, text
 * content and a media link.
 */
package com.weldemex.uimsdk;

class ChatMessage {
	public String Type;
	public String ChatId;
    public String InstId;
    public String SenderId; // 消息发送者ID
    public String SenderName;
    public EntityType SenderType;
    public Integer MessageNo;
	public String Content;
    public String Link;  //接收到的媒体文件链接
}
