/*
 * Contract for objects that can handle a back press and report it with a boolean.
 */
package com.brinedor.girls;

public interface BackPressAble {
    boolean onBackPressed();
}
