/*
 * Null-tolerant collection operations that run a ThrowingFunction on each element. Each operation
 * has a checked form that lets the function's exceptions propagate. It also has a wrapper that
 * catches them, logs through Util.logException with the given or App context, and returns a
 * fallback. The fallbacks differ: mapping and uniqueBy wrappers give null, filter wrappers give an
 * empty list, and match wrappers give false, so callers must check each method.
 */
package com.fenvolia.common;

import android.content.Context;

import com.fenvolia.common.callback.ThrowingFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CollectionHelper {
    public static <TIn, TOut> ArrayList<TOut> mapArray(Context context, TIn[] list, ThrowingFunction<TIn, TOut> function) {
        // A null array maps like an empty one and yields an empty list; null results from function
        // are dropped.
        if (list != null) {
            return mapListSafe(context, Arrays.asList(list), function, false);
        }
        return mapListSafe(context, new ArrayList(), function, false);
    }

    public static <TIn, TOut> ArrayList<TOut> mapList(Collection<? extends TIn> list, ThrowingFunction<TIn, TOut> function) {
        // The App context is used only to log a failure.
        return mapList(CommonApplication.getInstance(), list, function);
    }

    public static <TIn, TOut> ArrayList<TOut> mapList(Context context, Collection<? extends TIn> list, ThrowingFunction<TIn, TOut> function) {
        return mapListSafe(context, list, function, false);
    }

    public static <TIn, TOut> ArrayList<TOut> mapListSafe(Context context, Collection<? extends TIn> list, ThrowingFunction<TIn, TOut> function, boolean allowNulls) {
        try {
            return mapListChecked(list, function, allowNulls);
        } catch (Exception e) {
            Util.logException(context, e);
            e.printStackTrace();
            return null;
        }
    }

    public static <TIn, TOut> ArrayList<TOut> mapListChecked(Collection<? extends TIn> list, ThrowingFunction<TIn, TOut> function, boolean allowNulls) throws Exception {
        ArrayList<TOut> listOut = new ArrayList();
        // A null collection gives an empty list without calling function.
        if (list == null) {
            return listOut;
        }
        for (TIn item : list) {
            TOut outElement = function.call(item);
            // Null results are kept only when allowNulls is set; e.g. outputs 1, null, 3 give [1,
            // 3] by default and [1, null, 3] with the flag.
            if (allowNulls || outElement != null) {
                listOut.add(outElement);
            }
        }
        return listOut;
    }

    public static <TIn> TIn findFirst(Context context, Collection<? extends TIn> list, ThrowingFunction<TIn, Boolean> function) {
        try {
            // The whole list is filtered first, so function runs on every element even after a
            // match.
            ArrayList<TIn> filteredList = filterList(context, list, function);
            if (filteredList == null || filteredList.size() == 0) {
                return null;
            }
            return filteredList.get(0);
        } catch (Exception e) {
            Util.logException(context, e);
            e.printStackTrace();
            return null;
        }
    }

    public static <TIn> TIn findLast(Context context, List<? extends TIn> list, ThrowingFunction<TIn, Boolean> function) {
        try {
            ArrayList<TIn> filteredList = filterList(context, list, function);
            if (filteredList != null) {
                if (filteredList.size() != 0) {
                    // This is the last element that passed the filter, in iteration order.
                    return filteredList.get(filteredList.size() - 1);
                }
            }
            return null;
        } catch (Exception e) {
            Util.logException(context, e);
            e.printStackTrace();
            return null;
        }
    }

    public static <TIn> ArrayList<TIn> filterList(List<? extends TIn> list, ThrowingFunction<TIn, Boolean> function) {
        try {
            return filterCollection(list, function);
        } catch (Exception e) {
            Util.logException(CommonApplication.getInstance(), e);
            e.printStackTrace();
            // Failure yields an empty list, unlike mapListSafe, which returns null.
            return new ArrayList();
        }
    }

    public static <TIn> ArrayList<TIn> filterList(Context context, Collection<? extends TIn> list, ThrowingFunction<TIn, Boolean> function) {
        try {
            return filterCollection(list, function);
        } catch (Exception e) {
            Util.logException(context, e);
            e.printStackTrace();
            return new ArrayList();
        }
    }

    public static <TIn> ArrayList<TIn> filterCollection(Collection<? extends TIn> input, ThrowingFunction<TIn, Boolean> function) throws Exception {
        ArrayList<TIn> listOut = new ArrayList();
        // Input must not be null; exceptions from function, including unboxing a null Boolean it
        // returns, propagate to the caller.
        for (TIn item : input) {
            if (function.call(item).booleanValue()) {
                listOut.add(item);
            }
        }
        return listOut;
    }

    public static <TCompare, TOut> ArrayList<TOut> uniqueBy(Context context, Iterable<? extends TOut> input, ThrowingFunction<TOut, TCompare> function) {
        try {
            return uniqueBy(input, function);
        } catch (Exception e) {
            e.printStackTrace();
            Util.logException(context, e);
            return null;
        }
    }

    public static <TCompare, TOut> ArrayList<TOut> uniqueBy(Iterable<? extends TOut> input, ThrowingFunction<TOut, TCompare> function) throws Exception {
        ArrayList<TOut> output = new ArrayList();
        if (input == null) {
            return output;
        }
        for (TOut outElement : input) {
            // The first element for each key is kept and later ones with an equal key are dropped;
            // e.g. keys a, b, a keep the first two elements. Function is called again on every
            // kept element at each check, so cost grows with the square of the input size.
            if (!containsCompared(output, function, function.call(outElement))) {
                output.add(outElement);
            }
        }
        return output;
    }

    public static <TCompare, TOut> boolean containsCompared(List<? extends TOut> output, ThrowingFunction<TOut, TCompare> function, TCompare toFind) throws Exception {
        if (output == null) {
            return false;
        }
        for (TOut outElement : output) {
            TCompare compare = function.call(outElement);
            // Two null keys count as equal; a non-null key is compared with equals.
            if (toFind == null) {
                if (compare == null) {
                    return true;
                }
            } else if (toFind.equals(compare)) {
                return true;
            }
        }
        return false;
    }

    public static <TIn> boolean anyMatch(Context context, ThrowingFunction<TIn, Boolean> function, TIn... items) {
        try {
            // Varargs are passed on as a list; a failure is logged and gives false.
            return anyMatch(context, function, Arrays.asList(items));
        } catch (Exception e) {
            Util.logException(context, e);
            return false;
        }
    }

    public static <TIn> boolean anyMatch(Context context, ThrowingFunction<TIn, Boolean> function, Collection<? extends TIn> items) throws Exception {
        if (items == null) {
            return false;
        }
        for (TIn item : items) {
            Boolean match = function.call(item);
            // A null result counts as no match rather than failing.
            if (match != null) {
                if (match.booleanValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static <TIn> boolean allMatchInts(Context context, ThrowingFunction<Integer, Boolean> function, int[] items) {
        ArrayList<Integer> objects = new ArrayList();
        for (int i : items) {
            objects.add(Integer.valueOf(i));
        }
        // The ints are boxed into a list so the generic allMatch can test them.
        return allMatch(context, function, objects);
    }

    public static <TIn> boolean allMatch(Context context, ThrowingFunction<TIn, Boolean> function, List<? extends TIn> items) {
        try {
            return allMatchOrThrow(context, function, items);
        } catch (Exception e) {
            Util.logException(context, e);
            return false;
        }
    }

    public static <TIn> boolean allMatchOrThrow(Context context, ThrowingFunction<TIn, Boolean> function, List<? extends TIn> items) throws Exception {
        // A null list counts as not matching, but an empty one returns true because no element
        // fails.
        if (items == null) {
            return false;
        }
        for (TIn item : items) {
            if (!function.call(item).booleanValue()) {
                return false;
            }
        }
        return true;
    }

    public static <TIn> Integer minValue(List<? extends TIn> ins, ThrowingFunction<TIn, Integer> function) {
        Integer minValue = null;
        try {
            for (TIn item : ins) {
                Integer value = function.call(item);
                if (value != null) {
                    if (minValue == null) {
                        // The value starts from Integer.MAX_VALUE only once a non-null result is
                        // seen, so an all-null or empty input gives null; e.g. 5, null, 2 gives 2.
                        minValue = Integer.MAX_VALUE;
                    }
                    minValue = Math.min(minValue.intValue(), value.intValue());
                }
            }
            return minValue;
        } catch (Exception e) {
            e.printStackTrace();
            Util.logException(CommonApplication.getInstance(), e);
            return null;
        }
    }
}
