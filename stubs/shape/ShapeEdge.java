// Stand-in for the material shape edge (material keeps the member used here private).
package shape;

public class ShapeEdge {
    public final int type;

    public ShapeEdge(int type) {
        this.type = type;
    }
}
