/*
 * Maps every element of a collection through a ValueMapper into a new list, in the collection's
 * order. The list is a fresh ArrayList, so callers may add to it.
 */
package com.fenvolia.common.mapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MappingUtil {
    public interface ValueMapper<T, R> {
        R run(T item);
    }

    public static <T, R> List<R> map(Collection<? extends T> items, ValueMapper<T, R> mapper) {
        List<R> result = new ArrayList<>(items.size());
        for (T item : items) {
            result.add(mapper.run(item));
        }
        return result;
    }
}
