/*
 * One entry of the cross-promotion list: an app's name, description and package, as read from the
 * ads JSON (its icon URL is not shown).
 */
package com.fenvolia.common.ads2;

import com.google.gson.annotations.SerializedName;

public class AdItem {
    @SerializedName("name")
    private String name;
    @SerializedName("desc")
    private String desc;
    @SerializedName("package")
    private String packageName;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getPackage() {
        return packageName;
    }
}
