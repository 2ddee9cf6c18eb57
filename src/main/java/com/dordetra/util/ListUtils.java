/*
 * Gives a list's size, treating null as an empty list of size 0.
 */
package com.dordetra.util;

import java.util.List;

public class ListUtils {

    public static int getSize(List<?> list) {
        return list == null ? 0 : list.size();
    }
}
