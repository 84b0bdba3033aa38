package com.brinedor.girls.Utils;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtils {

    /**
     * A shallow copy of the list.
     */
    public static <T> List<T> cloneList(List<T> list) {
        return new ArrayList<>(list);
    }
}
