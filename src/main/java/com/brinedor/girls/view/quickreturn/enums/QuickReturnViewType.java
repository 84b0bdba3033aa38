package com.brinedor.girls.view.quickreturn.enums;

/**
 * Which edge view a QuickReturn listener moves: one at the top or one at the bottom.
 */
public enum QuickReturnViewType {
    HEADER,
    FOOTER
}
