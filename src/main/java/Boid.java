/*
 * Represents one flocking agent as a movable scene-graph node that holds a position, a velocity
 * and a triangle shape. randomPos places it inside a cube shared by all boids, and
 * worldConstraints steers it back when it strays outside. toString and unpackString turn its six
 * floats into an '@'-separated text record and back.
 */
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3f;

public class Boid extends TransformGroup{

  Shape3D _geom;
  Vector3f _position;
  Vector3f _velocity;

  /**
   * The corners of the world cube, from -10 to 10 on each axis. They are static, so every boid
   * shares them.
   */
  static Vector3f _world_min_pt = new Vector3f(-10.0f,-10.0f,-10.0f);
  static Vector3f _world_max_pt = new Vector3f(10.0f, 10.0f, 10.0f);

  /**
   * The amount added to or taken from the velocity on each axis, per call, while the boid is
   * outside the cube.
   */
  static float BOUND_VELOCITY = 0.2f;

  public Boid(){
    this(0.1f, 0.8f, 0.3f);
  }

  public Boid(float red, float green, float blue){
    this(new Color3f(red, green, blue));
  }

  public Boid(Color3f colour){

    _position = new Vector3f();
    _velocity = new Vector3f();

    // Both capabilities must be set before the node goes live, or a later setTransform on the live
    // node throws CapabilityNotSetException.
    setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

    _geom = new Shape3D();
    _geom.setGeometry(new BoidShape(colour));

    addChild(_geom);
  }

  /**
   * Never clamps the position; it only bends the velocity. For example, at x=12 with vx=0.5,
   * successive calls give 0.3, then 0.1, then -0.1, so the boid turns back gradually. A point
   * exactly on a face is left alone because the comparisons are strict.
   */
  public void worldConstraints(){
    if(_position.x > _world_max_pt.x)
      _velocity.x += -BOUND_VELOCITY;
    if(_position.x < _world_min_pt.x)
      _velocity.x += BOUND_VELOCITY;
    if(_position.y > _world_max_pt.y)
      _velocity.y += -BOUND_VELOCITY;
    if(_position.y < _world_min_pt.y)
      _velocity.y += BOUND_VELOCITY;
    if(_position.z > _world_max_pt.z)
      _velocity.z += -BOUND_VELOCITY;
    if(_position.z < _world_min_pt.z)
      _velocity.z += BOUND_VELOCITY;
  }

  public void randomPos(){

    // Math.random is in [0,1), so each coordinate falls in [-10,10); a draw of 0.25 gives
    // -10+20*0.25 = -5.
    _position.x = _world_min_pt.x + (_world_max_pt.x-_world_min_pt.x)*(float)Math.random();
    _position.y = _world_min_pt.y + (_world_max_pt.y-_world_min_pt.y)*(float)Math.random();
    _position.z = _world_min_pt.z + (_world_max_pt.z-_world_min_pt.z)*(float)Math.random();

    // A freshly placed boid starts at rest.
    _velocity.x = 0.0f;
    _velocity.y = 0.0f;
    _velocity.z = 0.0f;
  }

  public String toString(){
    StringBuffer str = new StringBuffer();

    str.append(_position.x);
    str.append('@');
    str.append(_position.y);
    str.append('@');
    str.append(_position.z);
    str.append('@');
    str.append(_velocity.x);
    str.append('@');
    str.append(_velocity.y);
    str.append('@');
    str.append(_velocity.z);

    return(str.toString());
  }

  /**
   * Peels off one field at a time up to the next '@'. The last field has no separator after it, so
   * it is read from the remainder. A malformed field throws NumberFormatException, and any fields
   * already read stay overwritten.
   */
  public void unpackString(String str){
    int index;

    index = str.indexOf('@');
    _position.x = Float.valueOf(str.substring(0, index)).floatValue();
    str = str.substring(index+1);

    index = str.indexOf('@');
    _position.y = Float.valueOf(str.substring(0, index)).floatValue();
    str = str.substring(index+1);

    index = str.indexOf('@');
    _position.z = Float.valueOf(str.substring(0, index)).floatValue();
    str = str.substring(index+1);

    index = str.indexOf('@');
    _velocity.x = Float.valueOf(str.substring(0, index)).floatValue();
    str = str.substring(index+1);

    index = str.indexOf('@');
    _velocity.y = Float.valueOf(str.substring(0, index)).floatValue();
    str = str.substring(index+1);

    _velocity.z = Float.valueOf(str).floatValue();
  }

}
