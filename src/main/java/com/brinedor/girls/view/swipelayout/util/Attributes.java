/*
 * Holds the Mode enum, which chooses between Single and Multiple.
 */
package com.brinedor.girls.view.swipelayout.util;

public class Attributes {

    public enum Mode {
        Single, Multiple
    }
}
