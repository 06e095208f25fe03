/*
 * The cross-promotion list read from the ads JSON: a header text and the entries under "ads", e.g.
 * {"header": "...", "ads": [{"name": "...", "desc": "...", "package": "...", "icon": "..."}]}.
 * parse throws org.apache.http.ParseException when the text is not such JSON.
 */
package com.fenvolia.common.ads2;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import org.apache.http.ParseException;

import java.util.ArrayList;
import java.util.List;

public class AdList extends ArrayList<AdItem> {
    private String header;

    public static AdList parse(String json) {
        AdsJson parsed;
        try {
            parsed = new Gson().fromJson(json, AdsJson.class);
        } catch (JsonParseException e) {
            throw new ParseException("Invalid ads JSON: " + e.getMessage());
        }
        if (parsed == null) throw new ParseException("Invalid ads JSON: empty");
        AdList ads = new AdList();
        ads.header = parsed.header;
        if (parsed.ads != null) ads.addAll(parsed.ads);
        return ads;
    }

    public String getHeader() {
        return header;
    }

    private static class AdsJson {
        @SerializedName("header")
        String header;
        @SerializedName("ads")
        List<AdItem> ads;
    }
}
