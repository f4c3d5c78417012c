/*
 * Mutable holder for top, bottom, left and right edges and a corner radius, built on ShapeEdge
 * with zero.
 */
package app.bottombar;

import shape.ShapeEdge;

public class BottomBarEdgeState extends ShapeEdge implements Cloneable {

    public float topEdge;

    public float bottomEdge;

    public float leftEdge;

    public float rightEdge;

    public float cornerRadius;

    protected BottomBarEdgeState() {
        super(0);
    }
}
