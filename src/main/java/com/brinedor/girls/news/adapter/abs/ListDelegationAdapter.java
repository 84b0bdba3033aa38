/*
 * Delegation adapter whose items is a List; the count is its size, or 0 when items is null.
 */
package com.brinedor.girls.news.adapter.abs;

import java.util.List;

public class ListDelegationAdapter <T extends List<?>> extends AbsDelegationAdapter<T> {

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

}
