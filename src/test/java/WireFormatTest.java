/*
 * Checks the boid text format by round trip and checks how a UDPNetwork that sends to its own port
 * fills a three-boid flock. '%'-separated entries fill boids in order, and boids without an entry
 * keep their state. A malformed entry is reported on stderr instead of thrown, and later messages
 * still apply.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Color3f;

import org.junit.Test;

/**
 * The '@' boid and '%' flock format, through a UDPNetwork that sends to its own port.
 */
public class WireFormatTest {

  @Test
  public void boidStringGivesBackTheSameSixNumbers() {
    Boid sent = new Boid();
    // The mix of small, negative and large values shows that float text comes back exactly.
    sent._position.set(1.5f, -2.25f, 3.0e-7f);
    sent._velocity.set(-4.125f, 0f, 123456.78f);
    Boid received = new Boid();
    received.unpackString(sent.toString());
    assertEquals(sent._position, received._position);
    assertEquals(sent._velocity, received._velocity);
  }

  @Test
  public void receiveFillsRemoteBoidsInOrderAndGoesOnAfterMalformedEntries() throws Exception {
    int port = JobsTest.freePort();
    UDPNetwork network = new UDPNetwork(JobsTest.IP, port, port);
    try {
      Flock flock = new Flock(3, new Color3f());
      network.setRemoteFlock(flock);
      network._first = false;
      List<Boid> boids = Collections.list(flock.getBoids());
      // The third boid's text is kept to show that a two-entry message leaves it untouched.
      String third = boids.get(2).toString();

      // Because the network sends to its own port, the next receive reads this same datagram, and
      // the integers come back as "1.0" and so on.
      network.send(new StringBuffer("1@2@3@4@5@6%7@8@9@10@11@12"));
      network.receive();
      assertEquals("1.0@2.0@3.0@4.0@5.0@6.0", boids.get(0).toString());
      assertEquals("7.0@8.0@9.0@10.0@11.0@12.0", boids.get(1).toString());
      assertEquals(third, boids.get(2).toString());

      // Fewer than six fields throws StringIndexOutOfBoundsException, and a non-numeric field
      // throws NumberFormatException.
      assertThrows(StringIndexOutOfBoundsException.class, () -> new Boid().unpackString("1@2"));
      assertThrows(NumberFormatException.class, () -> new Boid().unpackString("1@2@3@4@5@six"));

      PrintStream err = System.err;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      // Stderr is captured because receive prints the exception rather than passing it on.
      System.setErr(new PrintStream(printed, true));
      try {
        network.send(new StringBuffer("1@2"));
        network.receive();
      } finally {
        System.setErr(err);
      }
      assertTrue(printed.toString().contains("StringIndexOutOfBoundsException"));
      // A well-formed message after the bad one must still update the first boid.
      network.send(new StringBuffer("0@0@0@0@0@0"));
      network.receive();
      assertEquals("0.0@0.0@0.0@0.0@0.0@0.0", boids.get(0).toString());
    } finally {
      network.close();
    }
  }
}
