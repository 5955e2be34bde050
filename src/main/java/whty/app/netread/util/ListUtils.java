package whty.app.netread.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class ListUtils {

    /**
     * A new mutable list holding each element once (by equals), in the order first seen.
     */
    public static <T> List<T> removeDuplicateKeepOrder(List<T> list) {
        return new ArrayList<>(new LinkedHashSet<>(list));
    }
}
