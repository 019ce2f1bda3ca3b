/*
 * Null-safe checks on lists and arrays, plus helpers that join one public field of each element
 * into a string.
 */
package org.lanvalio.chaaps.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class ListUtil {

    public static boolean isValidArrayList(ArrayList list) {
        return (((list != null) && !list.isEmpty()));
    }

    public static boolean isValidList(List list) {
        return (((list != null) && !list.isEmpty()));
    }

    public static ArrayList<Integer> getListFromArray(int[] array) {
        ArrayList<Integer> list = new ArrayList<>();
        for (int temp : array) {
            list.add(temp);
        }

        return list;
    }

    public static boolean isValidList(Collection list) {
        return (((list != null) && !list.isEmpty()));
    }

    /**
     * Reads the public field named funcName from each element by reflection. Elements whose field
     * is missing or null are logged and skipped, duplicates are dropped and the rest are joined
     * with Constants.SEPARATOR. The list must not be null, because size() is read before the
     * validity check.
     */
    public static String getListByKeySeparator(ArrayList arrayList, String funcName) {
        String[] name = new String[arrayList.size()];
        int i = 0;
        if (isValidList(arrayList)) {
            for (Object obj : arrayList) {
                try {
                    name[i] = obj.getClass().getField(funcName).get(obj).toString();
                    i++;
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
        // keep only the filled entries
        name = Arrays.copyOf(name, i);

        try {
            HashSet<String> hashSet = new HashSet<>(Arrays.asList(name));
            // Converting through a HashSet loses the list order; for instance, values 3, 5, 3 give
            // "3" and "5" in any order.
            name = hashSet.toArray(new String[]{});
        } catch (Exception e) {
            Logger.logException(e);
        }

        return android.text.TextUtils.join(Constants.SEPARATOR, name);
    }

    public static String[] getArrayFromList(ArrayList<String> arrayList) {
        return arrayList.toArray(new String[]{});
    }

    /**
     * Returns the same list if it has items, otherwise a new empty one; a null list therefore
     * becomes an empty list.
     */
    public static <T> ArrayList<T> getArrayList(ArrayList<T> items) {
        return (isValidList(items) ? items : new ArrayList<>());
    }


    /**
     * Same reflective read as getListByKeySeparator, except that null field values are skipped
     * with an explicit check rather than through the exception.
     */
    private static String[] getIdsList(ArrayList arrayList, String funcName) {
        String[] name = new String[arrayList.size()];
        int i = 0;
        if (isValidList(arrayList)) {
            for (Object obj : arrayList) {
                try {
                    Object object = obj.getClass().getField(funcName).get(obj);
                    if (object != null) {
                        name[i] = object.toString();
                        i++;
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
        // keep only the filled entries
        return Arrays.copyOf(name, i);
    }

    /**
     * Unique field values are joined with Constants.COMMA; as with the other helper, the order is
     * not kept.
     */
    public static String getListByKey(ArrayList arrayList, String funcName) {
        String[] name = getIdsList(arrayList, funcName);
        try {
            HashSet<String> hashSet = new HashSet<>(Arrays.asList(name));
            name = hashSet.toArray(new String[]{});
        } catch (Exception e) {
            Logger.logException(e);
        }

        return android.text.TextUtils.join(Constants.COMMA, name);
    }

    public static boolean isValidStrArray(String[] array) {
        return (array != null && array.length > 0);
    }

    public static int getListCount(List mList) {
        return (isValidList(mList)) ? mList.size() : 0;
    }
}
