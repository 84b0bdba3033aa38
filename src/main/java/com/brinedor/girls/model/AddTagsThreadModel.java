/*
 * Adds a list of Tag objects to the thread-creation data and nothing else.
 */
package com.brinedor.girls.model;

import java.util.ArrayList;

public class AddTagsThreadModel extends AddThreadModel {
    private static final long serialVersionUID = -6059722402438176178L;
    public ArrayList<Tag> tags;

}
