import java.util.Enumeration;
import java.util.Vector;

import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Transform3D;
import javax.media.j3d.WakeupOnElapsedFrames;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

/**
 * Each frame this moves only the local flock, steering by the centre and mean velocity of all
 * boids, local and remote. Remote boids change only through the network thread.
 */
class FlockBehaviour extends Behavior {

  // Magic numbers that control the flocking behaviour of the boids

  static float INERTIA_FACTOR;
  static float PULL_FACTOR;
  static float PROXIMITY_DISTANCE;
  static float PROXIMITY_FACTOR;
  static float MAX_VELOCITY;

  // Control the frame rate

  WakeupOnElapsedFrames criteria;

  // Variations for each frame animation

  long  _t0;

  // The local flock of boids
  Flock _localFlock;

  // Vector of all the remote flocks
  Vector _remoteFlocks;

  // Vector of all the local and remote boids

  Vector _totalFlock;

  // Temporary storage for position of centre of all boids in all flocks

  Vector3f center;

  // Inertia at centre

  Vector3f inertia;

  // Temporary storage for Transform operations

  Transform3D trans;

  // Temporary vectors

  Vector3f pull;
  Vector3f diff;

  Vector3f auxVel;

  Vector3f localCenter;

  Network _network;

  public FlockBehaviour()
  {
    super();

    // These fields are static, so constructing another behaviour resets them for every instance.
    INERTIA_FACTOR     = .1f;
    PULL_FACTOR        = 1.00f;
    PROXIMITY_DISTANCE = 6.0f;
    PROXIMITY_FACTOR   = 5.0f;
    MAX_VELOCITY       = 5.0f;

    _localFlock = null;
    _remoteFlocks = new Vector();
    center = new Vector3f();
    inertia = new Vector3f();
    trans = new Transform3D();
    pull = new Vector3f();
    diff = new Vector3f();
    auxVel = new Vector3f();
    localCenter = new Vector3f();
    _totalFlock = new Vector();
  }

  public void addFlock(Flock flock){
    _remoteFlocks.add(flock);
    extractBoids(flock);
  }

  public void setNetwork(Network network){
    _network = network;
  }

  public void initialize() {

    BoundingSphere b;
    // The behaviour runs only while the view's activation region meets this sphere of radius 100.
    b = new BoundingSphere(new Point3d(0.0, 0., 0.),100);
    setSchedulingBounds(b);

    // wake up on every frame

    criteria = new WakeupOnElapsedFrames(0);

    // Starting the clock here keeps the first time step to one frame rather than measuring from
    // the epoch.
    _t0 = System.currentTimeMillis();

    wakeupOn(criteria);
  }

  public void setLocalFlock(Flock flock) {
    _localFlock = flock;
    extractBoids(flock);
  }

  private void extractBoids(Flock flock)
  {
    Object o;

    // enumerate the objects in the flock, extracting the boids

    for(Enumeration e = flock.getBoids() ; e.hasMoreElements() ;)
    {
      o = e.nextElement();
      if(o instanceof Boid)
      {
	// if the object is a boid add to the boids flock
	_totalFlock.addElement(o);
      }
    }
  }

  /**
   * time is seconds since the last frame; for example, 20 ms gives 0.02, so pull = (center -
   * position) * 0.02 * PULL_FACTOR.
   */
  private void updateBoids(float time)
  {
    Boid thisBoid;
    Boid otherBoid;
    Enumeration flockIterator;

    int proximate;

    float averageTotalFlockSize = 1.0f / _totalFlock.size();
    float tempPullScale = time * PULL_FACTOR;

    float velocity;

    // zero the centre and inertia vectors

    center.set(0.0f, 0.0f, 0.0f);
    inertia.set(0.0f, 0.0f, 0.0f);

    // iterate through the whole boids family to determine the new centre
    // and the inertia

    flockIterator = _totalFlock.elements();

    while(flockIterator.hasMoreElements())
      {
	thisBoid = (Boid)(flockIterator.nextElement());

	// add the position vector & velocity vector

	center.add(thisBoid._position);
	inertia.add(thisBoid._velocity);
      }

    // Average the centre - store in 'center'

    center.scale(averageTotalFlockSize);

    // finish the inertia calculation

    inertia.scale(averageTotalFlockSize);

    // factor the affect inertial to a low ammount

    inertia.scale(INERTIA_FACTOR * time);

    // iterate through each local boid to add in the affects of the flocking
    // or each boid

    for(Enumeration e=_localFlock.getBoids() ; e.hasMoreElements() ;)
      {
	thisBoid = (Boid)(e.nextElement());

	// the pull vector determines the pull after the current centre

	// pull has already been declared - store in pull

	pull.set(center);

	// determine the direction towards the local flocks centre

	pull.sub(thisBoid._position);

	// scale the pull by time factor

	pull.scale(tempPullScale);

	// add to the velocity

	thisBoid._velocity.add(pull);

	// adjust the velocity along the lines of the inertia

	thisBoid._velocity.add(inertia);

	// calculate all the boids within a certain range by considering the
	// differences between this boids position and other boids positions.
        // when difference is sufficiently low add this to the localCenter.

	proximate = 0;

	localCenter.set(0.0f, 0.0f, 0.0f);

	flockIterator = _totalFlock.elements();
 
	while(flockIterator.hasMoreElements())
	  {
	    otherBoid = (Boid)(flockIterator.nextElement());
	    if (!otherBoid.equals(thisBoid))
	      {
		// diff points from the neighbour to this boid, so adding the sum pushes the boid away. For
		// example, a neighbour 2 units off in x with time 0.02 adds 2 * 5 * 0.02 = 0.2 to vx.
		diff.set(thisBoid._position);
		diff.sub(otherBoid._position);

	        if( diff.length() < PROXIMITY_DISTANCE)
		  {
	            proximate++;
		    localCenter.add(diff);
		  }
	      }
	  }

	if(proximate != 0) {

	  // push the boid away from its close neighbours

	  localCenter.scale(PROXIMITY_FACTOR * time);
	  thisBoid._velocity.add(localCenter);
	}

	// ensure the velocity of the current boid is no greater than given
        // MAX_VELOCITY

	velocity = thisBoid._velocity.length();
	// Scaling by MAX_VELOCITY / length keeps the direction; for example, length 10 is scaled by
	// 0.5 to 5.
	if (velocity > MAX_VELOCITY)
          {
            thisBoid._velocity.scale(MAX_VELOCITY / velocity);
          }

	// determine the new position for the boid using its current velocity

	// determine partically the velocity for this boid - store in auxVel

	auxVel.set(thisBoid._velocity);

	// scale by the elapsed time - auxVel is now the displacement

	auxVel.scale(time);

	// move the local boids position

	thisBoid._position.add(auxVel);

	// check new positions conform to world constraints

	thisBoid.worldConstraints();
      }

    // The local flock is sent every frame after its update, so the peer gets the new positions.
    if (_network != null){
      _network.send(_localFlock.getBoids());
    }

  }

  private void drawBoids(){

    Enumeration flock;
    Boid thisBoid;

    flock = _totalFlock.elements();

    while(flock.hasMoreElements())
      {
	thisBoid = (Boid)(flock.nextElement());
	trans.setIdentity();
	// Yaw comes only from the velocity's x and z, so vertical motion does not tilt the model.
	trans.rotY(Math.atan2(-thisBoid._velocity.x,
			      -thisBoid._velocity.z));
	// rotY replaces the whole matrix, so the translation has to be set after it.
	trans.setTranslation(thisBoid._position);
	thisBoid.setTransform(trans);
      }
  }

  public void processStimulus(Enumeration en) {

    long t;

    if (_totalFlock == null)
      {
	_t0 = System.currentTimeMillis();
      }
    else
      {
	// get the current time - exmaple needs this for animation speed

	t = System.currentTimeMillis();

	// update internal data

	updateBoids((t-_t0)/1000.0f);

	// draw the boids

	drawBoids();

	// The clock advances after the update, so the next step covers one frame.
	_t0 = t;
      }
    // A behaviour wakes once per wakeupOn, so it is re-armed on every call; zero elapsed frames
    // means every frame.
    wakeupOn(new WakeupOnElapsedFrames(0));
  }

}
