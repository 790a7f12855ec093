/*
 * A chat row holding one agent text; agentId is stored but is not part of the row's text.
 */
package com.teltario.ia.asusapp.Phone.LiveChat.item;

/** A text from the agent. */
public class AgentMessageItem extends ChatItem {
    public final String text;
    public final String agentId;

    public AgentMessageItem(String text, String agentId) {
        this.text = text;
        this.agentId = agentId;
    }

    @Override
    public String getText() {
        return text;
    }
}
