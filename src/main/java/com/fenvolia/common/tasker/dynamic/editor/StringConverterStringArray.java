/*
 * Converts a string array to one line of text and back, the items joined by and split on a
 * separator; no text (null or empty) stands for no array.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import com.fenvolia.common.Util;

public class StringConverterStringArray {

    public String convert(String[] value, String separator) {
        if (value == null) return null;
        return Util.join(value, separator);
    }

    public String[] convert(String value, String separator) {
        if (Util.isEmpty(value)) return null;
        return Util.split(value, separator);
    }
}
