import com.sun.j3d.utils.behaviors.vp.OrbitBehavior;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Enumeration;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JFrame;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * Window that builds the scene for one local and one remote flock and connects it to the network.
 */
public class Boids extends JFrame implements IUniverseBuilder {

  // radius of the bounds used for lights, background and view behaviour

  private static final int BOUNDSIZE=1024;

  // 3D drawing stuff

  UniversePanel _panel;
  BoundingSphere _bounds;
  int _numBoids;

  // Network facilies

  Network _network;

  // flock colours

  Color3f _localColour;
  Color3f _remoteColour;

  Switch _remoteFlock;

  // last flock created; handed to the network as the remote flock

  Flock _flock;

  public  Boids(int boids, Network network) {

    if(network == null)
    {
      throw new NullPointerException(getClass().getName()+
      "Boids constructor needs valid network");
    }
    _numBoids = boids;
    Container c = getContentPane();
    c.setLayout(new BorderLayout());

    _panel = new UniversePanel();
    _panel.set(this);
    c.add(_panel, BorderLayout.CENTER);

    setDefaultCloseOperation(EXIT_ON_CLOSE);

    _network = network;
    _localColour = new Color3f(1.0f, 0.0f, 0.0f);
    _remoteColour = new Color3f(0.0f, 0.0f, 1.0f);
    // The remote flock sits under a Switch so it stays hidden until data arrives. Its child is
    // changed from the network thread after the scene is live, hence the write capability.
    _remoteFlock = new Switch();
    _remoteFlock.setCapability(Switch.ALLOW_SWITCH_WRITE);
  }

  /**
   * Must run before execute because it hands this window to the network, and receive then calls
   * initiateRemote on it.
   */
  public void setup()
  {
    _panel.create();
    pack();
    setResizable(false);
    setVisible(true);
    _network.setBoids(this);
 }

  protected void finalize()
  {
    _network.close();
  }

  /**
   * createLighting, createBackground and positionUser all read _bounds, so this has to be called
   * before them.
   */
  public BranchGroup createUniverse() {
    BranchGroup group = new BranchGroup();
    _bounds = new BoundingSphere(new Point3d(0.0, 0.0, 0.0),BOUNDSIZE);
    return group;
  }

  public void createLighting(BranchGroup scene)
  {
    // Set up the ambient light
    Color3f white = new Color3f(1.0f, 1.0f, 1.0f);
    AmbientLight ambientLightNode = new AmbientLight(white);
    ambientLightNode.setInfluencingBounds(_bounds);
    scene.addChild(ambientLightNode);

    //Set up the directional lights
    Vector3f light1Direction  = new Vector3f(-0.0f, -0.0f, -2.0f);
    Vector3f light2Direction  = new Vector3f(-0.5f, -0.8f, -2.0f);

    DirectionalLight light1 = new DirectionalLight(white, light1Direction);
    light1.setInfluencingBounds(_bounds);
    scene.addChild(light1);

    DirectionalLight light2 = new DirectionalLight(white, light2Direction);
    light2.setInfluencingBounds(_bounds);
    scene.addChild(light2);

  }

  public void createBackground(BranchGroup scene){
    Background back = new Background();
    back.setApplicationBounds(_bounds);
    back.setColor(0.17f, 0.65f, 0.92f);
    scene.addChild(back);
  }

  public void addContent(BranchGroup scene){

    TransformGroup flockTrans = new TransformGroup();

    FlockBehaviour flockBehaviour = new FlockBehaviour();

    // Allow the flock behaviour to work

    flockTrans.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    flockTrans.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

    // Add the children to the scenegraph

    scene.addChild(flockTrans);
    scene.addChild(flockBehaviour);

    flockBehaviour.setNetwork(_network);

    // generate the contents of the world

    // create the first flock

    _flock = new Flock(_numBoids, _localColour);
    BranchGroup localFlock = createFlockBG(_flock);

    // Now we have the geometry for the local flock - update the flock behaviour

    // and add the fliock to the world geometry

    flockBehaviour.setLocalFlock(_flock);
    flockTrans.addChild(localFlock);

    // create the second flock (hidden until remote data arrives)

    _flock = new Flock(_numBoids, _remoteColour);

    // now add the remote flock group to the behaviour

    flockBehaviour.addFlock(_flock);

    // and the corresponding geometry

    _remoteFlock.addChild(createFlockBG(_flock));
    flockTrans.addChild(_remoteFlock);
    // Stays hidden until Network.receive gets its first message and calls initiateRemote.
    _remoteFlock.setWhichChild(Switch.CHILD_NONE);
  }

   public void initiateRemote()
   {
    _remoteFlock.setWhichChild(Switch.CHILD_ALL);
   }

  public void positionUser(){

    // Move the the users view back up the Z-axis a bit so they can see something!

    final Point3d USERPOSN = new Point3d(0.0, 30.0, 50.0);

    // Turn the camera to face the centre

    TransformGroup steerTG = _panel.getViewer();
    Transform3D t3d = new Transform3D();
    steerTG.getTransform(t3d);
    t3d.lookAt( USERPOSN,
                new Point3d(0.0,0.0,0.0),
                new Vector3d(0.0,1.0,0.0));
    // lookAt yields the world-to-eye transform, but the view platform needs the inverse, with the
    // eye placed in the world.
    t3d.invert();

    steerTG.setTransform(t3d);

    OrbitBehavior orbit =
      new OrbitBehavior(_panel._canvas,OrbitBehavior.REVERSE_ALL);
    orbit.setSchedulingBounds(_bounds);
    _panel.getViewPlatform().setViewPlatformBehavior(orbit);

  }

  /**
   * A Java 3D node can have only one parent, so call this once per flock.
   */
  protected BranchGroup createFlockBG(Flock flock){

    BranchGroup auxBG = new BranchGroup();
    Boid boid = null;
    Transform3D offset = new Transform3D();

    // Iterate over the boids in the flock and place them

    for(Enumeration e=flock.getBoids(); e.hasMoreElements() ;)
    {
      // get next boid in flock
      boid = (Boid)e.nextElement();
      // set boid's initial position
      offset.setTranslation(boid._position);
      // This sets only the start pose; FlockBehaviour sets the transform every frame after this.
      boid.setTransform(offset);
      // add boid to the branch group
      auxBG.addChild(boid);
    }
    // return the complete branch group

    auxBG.setCapability(BranchGroup.ALLOW_CHILDREN_READ);

    return(auxBG);
  }

  public void execute()
  {
    // With TCPNetwork this blocks until the peer accepts, before the receive thread starts.
    _network.setRemoteFlock(_flock);
    _network.execute();
  }
}
