package com.teltario.ia.asusapp.Phone.CustomerSupport.model;

import java.io.Serializable;

/** One kind of support for a product: its id, name and what it offers. */
public class SupportType implements Serializable {
    public final String id;
    public final String name;
    public final String description;

    public SupportType(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }
}
