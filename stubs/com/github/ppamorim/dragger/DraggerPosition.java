// Stand-in for the dragger library (not served by a registry): the edge a screen slides in from.
package com.github.ppamorim.dragger;

public enum DraggerPosition {
    LEFT, RIGHT, TOP, BOTTOM
}
