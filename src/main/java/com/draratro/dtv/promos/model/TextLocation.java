/*
 * Lists four corners as lower-case constants, so valueOf needs that exact spelling.
 */
package com.draratro.dtv.promos.model;

public enum TextLocation
{
    top_left, top_right, bottom_left, bottom_right
}
