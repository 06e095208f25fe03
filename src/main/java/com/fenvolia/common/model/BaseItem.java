/*
 * Base model holding a serialized name and id; the id serves as the lookup key and as the basis
 * for equality and hashing.
 */
package com.fenvolia.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.UUID;

public abstract class BaseItem<TArrayList extends ArrayList<TItem>, TItem extends BaseItem<TArrayList, TItem, TControl>, TControl> {
    public Object getKey() {
        return getId();
    }

    /**
     * transient keeps the control out of Gson and Java serialization.
     */
    private transient TControl control;

    public TControl getControl() {
        return control;
    }

    public void setControl(TControl control) {
        this.control = control;
    }

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @SerializedName("id")
    protected String id;

    public String getId() {
        // The id is generated once, on first read, if the subclass allows it; when canGenerateId
        // returns false it can stay null.
        if (id == null && canGenerateId())
            id = UUID.randomUUID().toString();
        return id;
    }

    @Override
    public boolean equals(Object object) {
        return ((BaseItem) object).getId().equals(getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    protected boolean canGenerateId() {
        return true;
    }

}
