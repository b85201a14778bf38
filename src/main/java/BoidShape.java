import javax.media.j3d.GeometryArray;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Color3f;

/**
 * Every boid gets this same geometry, and only the colour differs.
 */
class BoidShape extends TriangleArray

{
  // 18 vertices (six triangles), x y z for each vertex

  private static final float[] verts = {
     0.8f,  0.3f, 0.4f, 0.0f, 0.0f,-1.0f,
     0.0f,  0.0f,  0.0f, 0.0f, 0.0f,-1.0f,
    -0.8f,  0.3f, 0.4f, 0.0f, 0.0f, 0.0f,

     0.0f, -0.1f,  0.0f, -0.8f, 0.3f, 0.4f, 0.0f, 0.0f,-1.0f,
     0.8f,  0.3f,  0.4f, 0.0f,-0.1f, 0.0f, 0.0f, 0.0f,-1.0f,
     0.0f,  0.0f,  0.0f, 0.0f,-0.1f, 0.0f, 0.8f, 0.3f, 0.4f,

     0.0f,  0.0f,  0.0f, -0.8f, 0.3f, 0.4f, 0.0f,-0.1f, 0.0f,
  };

  public BoidShape(Color3f colour) {
    // The 6*3 vertex count must match verts, which holds 54 floats at three per vertex. COLOR_3
    // lets setColor take a Color3f, and every vertex gets the flock's colour.
    super(6*3, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
    for (int vertex = 0; vertex < getVertexCount(); vertex++)
      setColor(vertex,colour);
    setCoordinates(0,verts);
  }
}
