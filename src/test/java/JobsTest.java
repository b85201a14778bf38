/*
 * Runs Boids windows end to end over real TCP and UDP sockets on 127.0.0.1. The tests check that
 * each window's remote flock ends up matching a message its peer actually sent, that the filter
 * network spaces out its receives, that startup rejects bad arguments, and that frames keep local
 * boids under the speed limit. Anonymous subclasses override send and recv to record traffic in
 * Vectors, which the test thread polls through await while other threads append. The pair helper
 * sets up two windows, starts them, waits for mirroring, then waits on any extra conditions, and
 * close always tears the windows down.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.List;
import java.util.StringJoiner;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.media.j3d.Switch;
import javax.vecmath.Vector3f;

import org.junit.Test;

/**
 * One test a job, through Boids and the real networks on 127.0.0.1, in live windows.
 */
public class JobsTest {

  static final String IP = "127.0.0.1";

  @Test(timeout = 60000)
  public void tcpPairMirrorsEachOthersFlockAndStopsReadingWhenThePeerCloses() throws Exception {
    List<String> sentA = new Vector<>(), sentB = new Vector<>();
    // Each network binds its first port and sends to its second, so A's local port is B's remote
    // port and the reverse.
    int portA = freePort(), portB = freePort();
    TCPNetwork a = new TCPNetwork(IP, portA, portB) {
      public void send(StringBuffer bf) { sentA.add(bf.toString()); super.send(bf); }
    }, b = new TCPNetwork(IP, portB, portA) {
      public void send(StringBuffer bf) { sentB.add(bf.toString()); super.send(bf); }
    };
    // The extra condition closes b and then requires a's receive thread t to have ended.
    pair(a, sentA, b, sentB, () -> { b.close(); return true; }, () -> !a.t.isAlive());
  }

  @Test(timeout = 60000)
  public void udpPairMirrorsEachOthersFlockAndFilterTakesOneMessagePer100ms() throws Exception {
    List<String> sentA = new Vector<>(), sentB = new Vector<>();
    List<Long> taken = new Vector<>();
    int portA = freePort(), portB = freePort();
    pair(new UDPNetwork(IP, portA, portB) {
      public void send(StringBuffer bf) { sentA.add(bf.toString()); super.send(bf); }
    }, sentA, new UDPFilterNetwork(IP, portB, portA) {
      public void send(StringBuffer bf) { sentB.add(bf.toString()); super.send(bf); }
      // The time is recorded after each recv returns, so the gaps measure how often the filter
      // hands out a message.
      public String recv() { String message = super.recv(); taken.add(System.nanoTime()); return message; }
    }, sentB, () -> taken.size() >= 6);
    // Six timestamps give five gaps, and each gap must be at least 100 ms, written as 100,000,000
    // ns.
    for (int i = 1; i < 6; i++)
      assertTrue("message " + i + " taken too soon", taken.get(i) - taken.get(i - 1) >= 100_000_000L);
  }

  @Test
  public void twoArgumentsPrintUsageWithoutAWindow() {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The frame count before and after shows that the usage path opens no window.
    int frames = Frame.getFrames().length;
    System.setOut(new PrintStream(printed, true));
    try {
      // Two arguments are fewer than the four that the usage line N IP LP RP asks for.
      BootstrapTCP.main(new String[] {"10", IP});
      BootstrapUDP.main(new String[] {"10", IP});
      BootstrapUDPFilter.main(new String[] {"10", IP});
    } finally {
      System.setOut(out);
    }
    assertEquals(frames, Frame.getFrames().length);
    for (String program : new String[] {"BootstrapTCP", "BootstrapUDP", "BootstrapUDPFilter"})
      assertTrue(printed.toString().contains(program + " N IP LP RP\nN - number of boids in a flock\n"));
  }

  @Test(expected = NumberFormatException.class)
  public void nonNumericBoidCountEndsStartup() {
    // The count is parsed as a number, so "ten" makes main throw NumberFormatException.
    BootstrapTCP.main(new String[] {"ten", IP, "8000", "9000"});
  }

  @Test(timeout = 60000)
  public void framesMoveOnlyLocalBoidsWithinMaxVelocity() throws Exception {
    List<String> sent = new Vector<>();
    int port = freePort();
    // With the same port on both sides, the network sends to itself.
    Boids window = new Boids(10, new UDPNetwork(IP, port, port) {
      public void send(StringBuffer bf) { sent.add(bf.toString()); super.send(bf); }
    });
    try {
      window.setup();
      // The state of _flock is captured before any frame, and the last assertion requires it to be
      // unchanged after 100 sends.
      String remote = state(window._flock);
      await("frames", () -> sent.size() >= 100);
      // A copy is taken because sends keep appending while the checks run.
      List<String> frames = new Vector<>(sent);
      List<Boid> first = unpack(frames.get(0));
      for (String message : frames)
        for (Boid boid : unpack(message))
          if (inWorld(boid))
            assertTrue(boid._velocity.length() <= FlockBehaviour.MAX_VELOCITY * 1.0001f);
      List<Boid> last = unpack(frames.get(frames.size() - 1));
      // Each of the 10 boids must have a different position in the last frame than in the first.
      for (int i = 0; i < 10; i++)
        assertNotEquals(first.get(i)._position, last.get(i)._position);
      assertEquals(remote, state(window._flock));
    } finally {
      close(window);
    }

    Boid outside = new Boid();
    // At x 10.5 and y -10.5 the expected velocity points back inward on each out-of-range axis and
    // stays 0 on z.
    outside._position.set(10.5f, -10.5f, 0f);
    outside.worldConstraints();
    assertEquals(new Vector3f(-Boid.BOUND_VELOCITY, Boid.BOUND_VELOCITY, 0f), outside._velocity);
  }

  /** Constraints add velocity after the speed limit, but only to boids outside the box. */
  static boolean inWorld(Boid boid) {
    // The largest absolute coordinate is compared with the x of the bound, so the same limit
    // applies to all three axes.
    return Math.max(Math.abs(boid._position.x), Math.max(Math.abs(boid._position.y),
        Math.abs(boid._position.z))) <= Boid._world_max_pt.x;
  }

  static List<Boid> unpack(String message) {
    List<Boid> boids = new Vector<>();
    // A message joins boids with '%', and each entry holds one boid's '@' fields.
    for (String entry : message.split("%")) {
      Boid boid = new Boid();
      boid.unpackString(entry);
      boids.add(boid);
    }
    return boids;
  }

  static void pair(Network a, List<String> sentA, Network b, List<String> sentB,
                   BooleanSupplier... more) throws Exception {
    Boids windowA = new Boids(3, a), windowB = new Boids(3, b);
    try {
      for (Boids window : new Boids[] {windowA, windowB}) {
        // The capability is set before setup because Java 3D refuses capability changes on live
        // nodes, and without it getWhichChild would throw.
        window._remoteFlock.setCapability(Switch.ALLOW_SWITCH_READ);
        window.setup();
        // The remote flock stays hidden until a message has arrived.
        assertEquals(Switch.CHILD_NONE, window._remoteFlock.getWhichChild());
      }
      windowA.execute();
      windowB.execute();
      await("A shows B's flock", () -> mirrors(windowA, sentB));
      await("B shows A's flock", () -> mirrors(windowB, sentA));
      for (BooleanSupplier condition : more)
        await("more", condition);
    } finally {
      close(windowA, windowB);
    }
  }

  static boolean mirrors(Boids window, List<String> peerSent) {
    // Mirroring needs the switch to show all children and the displayed flock to equal, as exact
    // text, some message the peer sent.
    return window._remoteFlock.getWhichChild() == Switch.CHILD_ALL
        && peerSent.contains(state(window._flock));
  }

  static String state(Flock flock) {
    StringJoiner joined = new StringJoiner("%");
    for (Enumeration boids = flock.getBoids(); boids.hasMoreElements();)
      joined.add(boids.nextElement().toString());
    return joined.toString();
  }

  static void await(String what, BooleanSupplier condition) throws InterruptedException {
    // The 20 s deadline fails with a named reason before the 60 s test timeout ends the test.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out: " + what, System.currentTimeMillis() < end);
      Thread.sleep(10);
    }
  }

  static int freePort() throws Exception {
    // Port 0 lets the system choose a free port, and the socket is closed on return so a network
    // can bind that port.
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  /** Closing a network ends its receive thread, because recv then gives null. */
  static void close(Boids... windows) throws InterruptedException {
    for (Boids window : windows) {
      window.dispose();
      window._network.close();
    }
    // Threads are joined only after every network is closed, so the windows shut down together.
    for (Boids window : windows)
      window._network.t.join();
  }
}
