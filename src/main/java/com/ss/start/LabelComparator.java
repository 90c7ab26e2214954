/*
 * Orders nodes by their display labels using the supplied Collator, so the order follows the
 * collator's locale rules rather than raw character codes.
 */
package com.ss.start;

import android.content.Context;

import java.text.Collator;
import java.util.Comparator;

/**
 * LabelComparator
 * <p/>
 * Given application nodes, orders them alphabetically by the node label.
 * </p>
 */
class LabelComparator implements Comparator<Node> {

    final private Collator collator;
    private final Context context;
    final StartApplication.Folder folder;

    LabelComparator(StartApplication.Folder folder, Collator collator, Context context) {
        this.folder = folder;
        this.collator = collator;
        this.context = context;
    }

    public int compare(Node l, Node r) {
        // Each label is fetched through the stored context on every comparison and turned into a
        // String before collation.
        return collator.compare(l.getLabel(context).toString(), r.getLabel(context).toString());
    }
}
