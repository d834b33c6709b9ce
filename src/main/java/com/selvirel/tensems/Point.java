/*
 * Holds a mutable pair of integer x and y coordinates.
 */
package com.selvirel.tensems;

public class Point {
    public int xCoord;
    public int yCoord;

    public Point(int x, int y) {
        xCoord = x;
        yCoord = y;
    }
}
