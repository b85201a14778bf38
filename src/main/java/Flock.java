/*
 * Builds a list of boids, all in one colour, each placed at random inside the world cube with zero
 * velocity. getBoids returns an Enumeration over that live list, so callers change the same Boid
 * objects.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.vecmath.Color3f;

public class Flock {

  Vector _flock;

  public Flock(int numBoids, Color3f colour)
  {

    Boid boid = null;

    _flock = new Vector();

    // create each boid, and then work out its initial position

    for (int num=0; num<numBoids; ++num)
      {
	boid = new Boid(colour);
	boid.randomPos();
	boid.worldConstraints();
        _flock.add(boid);
      }
  }

  public int numBoids(){
    return(_flock.size());
  }

  public Enumeration getBoids() {
    return(_flock.elements());
  }
}
