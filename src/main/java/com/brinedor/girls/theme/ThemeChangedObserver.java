/*
 * Adds no members to java.util.Observer, whose update is what ThemeManager's notifyObservers
 * calls.
 */
package com.brinedor.girls.theme;

import java.util.Observer;

public interface ThemeChangedObserver extends Observer {
}
