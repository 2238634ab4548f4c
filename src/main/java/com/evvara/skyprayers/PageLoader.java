package com.evvara.skyprayers;

/**
 * What a timetable page asks of the pager that holds it: rebuild its pages after a change.
 */
public interface PageLoader {
    /**
     * Rebuilds the pager's pages; a page calls it once it has changed what they show.
     */
    void refresh();
}
