/*
 * Generic page of results: a list of items of type T plus a nested Paging object holding the total
 * item count, both read through getters.
 */
package ir.ZalleTec.chat.Model;

import java.util.List;

public class data_model<T> {

    List<T> items;
    Paging paging;

    public List<T> getItems() {
        return items;
    }

    public Paging getPaging() {
        return paging;
    }

    public static class Paging {

        Integer totalItems;

        public Integer getTotalItems() {
            return totalItems;
        }
    }
}
