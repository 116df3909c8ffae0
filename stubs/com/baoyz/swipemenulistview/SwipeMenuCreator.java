// Stand-in for the swipe-menu list library (not served by a registry): builds the menu of a row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
