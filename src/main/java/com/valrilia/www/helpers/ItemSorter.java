package com.valrilia.www.helpers;

import com.valrilia.www.models.Venue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Sorts venues by their calculated distance. An unknown distance is -1, so those venues come
 * first.
 */
public class ItemSorter {

    public static final int SORT_VALUE_ASC = 0;

    /**
     * Returns a new list, nearest first for SORT_VALUE_ASC, the only order there is. The given
     * list is left as it is.
     */
    public ArrayList<Venue> sort(ArrayList<Venue> venues, int order) {
        ArrayList<Venue> sorted = new ArrayList<>(venues);
        Collections.sort(sorted, new Comparator<Venue>() {
            @Override
            public int compare(Venue first, Venue second) {
                return Double.compare(first.getDistance(), second.getDistance());
            }
        });
        return sorted;
    }
}
