/**
 * Starts a flock window over the UDP transport that pauses between received records. It takes four
 * arguments, or uses defaults when given zero or one, and prints usage for any other count.
 */
public class BootstrapUDPFilter {

public static void main(String[] args) {

    Boids boids = null;

    if(args.length > 1)
	{
	    if(args.length == 4)
		{
		    int numBoids = Integer.valueOf(args[0]).intValue();
		    String ip = args[1];
		    int localPort = Integer.valueOf(args[2]).intValue();
		    int remotePort = Integer.valueOf(args[3]).intValue();
		    Network auxNetwork = new UDPFilterNetwork(ip,
							      localPort,
							      remotePort);

		    boids = new Boids(numBoids, auxNetwork);
		}
            else
		{
		    System.out.println("BootstrapUDPFilter N IP LP RP");
		    System.out.println("N - number of boids in a flock");
		    System.out.println("IP - destination IP addresst");
		    System.out.println("LP - local port");
		    System.out.println("RP - remote port");
		    return;
		}
	}
    else
	{
	    // The default ports are the reverse of the plain UDP launcher's, local 9000 and remote
	    // 8000, so the two defaults mirror each other.
	    Network auxNetwork = new UDPFilterNetwork(System.getProperty("boids.ip", "192.168.1.95"), 9000, 8000);
	    boids = new Boids(10, auxNetwork);
	}
    
    boids.setup();
    boids.invalidate();
    // execute hands the remote flock to the network and starts its receive thread.
    boids.execute();
}

}
