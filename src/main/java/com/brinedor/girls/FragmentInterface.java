/*
 * Contract for fragments to match a tag, handle a back press and handle a reset.
 */
package com.brinedor.girls;

public interface FragmentInterface {

    public boolean isTag(String tag);

    public boolean onBackPressed();

    void onResetPressed();

}
