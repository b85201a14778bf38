/*
 * Sends text as UDP datagrams to a fixed remote host and port, and receives datagrams on a second
 * socket bound to the local port. Sending and receiving use separate sockets, so the outgoing
 * source port is chosen by the system. Before recv is called, setRemoteFlock must size the
 * reusable receive buffer and packet.
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * UDP implementation of a Network
 */
public class UDPNetwork extends Network {

    /**
     * One socket sends to the remote peer and the other listens on the local port.
     */
    DatagramSocket _sendSocket, _receiveSocket;
    int _sizeBuf;
    byte[] _buf;        //byte buffer
    InetAddress _remoteIP;
    DatagramPacket _packet;

    public UDPNetwork(String ip, int local, int remote) {
      super(ip, local, remote);
      try {
        _sendSocket = new DatagramSocket();
        _receiveSocket = new DatagramSocket(_local);
        _remoteIP=InetAddress.getByName(_ip);
	System.err.println(getClass().getName()+"construct: ip to send to : "+_remoteIP);
	System.err.println(getClass().getName()+"construct: ip that receives : "+_receiveSocket.getLocalAddress());
	System.err.println(getClass().getName()+"construct: ip that receives : port :  "+_receiveSocket.getLocalPort());
      } catch(Exception e) {
	e.printStackTrace();
	// Releases the socket that may already be open, so a failed construction leaves no socket
	// behind.
	if (_sendSocket != null) _sendSocket.close();
	throw new RuntimeException(getClass().getName()+": creating the socket");
      }
    }


    public void setRemoteFlock(Flock flock) {
        _remoteFlock = flock;
        // The receive capacity grows with the flock, e.g. 10 boids give a 1280-byte buffer, and
        // longer datagrams are truncated on receive.
        _sizeBuf=128*flock.numBoids(); // 128 bytes per boid
        _buf= new byte[_sizeBuf];
        _packet=new DatagramPacket(_buf, _buf.length);
    }


    public void send(StringBuffer buf){
      byte[] bytes = buf.toString().getBytes();
      DatagramPacket packet = new DatagramPacket(bytes,bytes.length);
      try {
         packet.setAddress(_remoteIP);
         packet.setPort(_remote);
         _sendSocket.send(packet);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    public String recv() {
       String auxStr=null;
       try {
         // Zeroing the shared buffer clears bytes left over from a longer earlier datagram.
         for(int cycle=0;cycle <_buf.length;cycle++) _buf[cycle]=0;
         _receiveSocket.receive(_packet);
         // The string spans the whole buffer, so bytes past the payload come through as zero
         // characters.
         auxStr=new String(_packet.getData());
       } catch (Exception e) {
         e.printStackTrace();
       }
       // Null is returned when receiving fails.
       return auxStr;
    }


    public void close() {
       try {
         _receiveSocket.close();
         _sendSocket.close();
       } catch(Exception e) {
         e.printStackTrace();
       }
    }

}
