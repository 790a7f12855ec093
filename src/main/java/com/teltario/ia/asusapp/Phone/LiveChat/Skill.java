package com.teltario.ia.asusapp.Phone.LiveChat;

/**
 * A live-chat skill (a topic a group of agents serves): its name, the text shown for it and whether
 * it takes chats now.
 */
public class Skill {
    public String name;
    public String description;
    public boolean active;

    /** The skill list gives "Active" as 1 or 0. */
    public Skill(String name, String description, int active) {
        this(name, description, active == 1);
    }

    public Skill(String name, String description, boolean active) {
        this.name = name;
        this.description = description;
        this.active = active;
    }
}
