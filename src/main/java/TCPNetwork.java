/*
 * Carries boid records over TCP with two sockets per side. It listens on the local port for the
 * peer's connection and separately dials the peer's remote port. Each record goes out as one line
 * and is read back line by line.
 */
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TCPNetwork extends Network{

  ServerSocket _listenSocket;
  Socket _receiveSocket;
  Socket _sendSocket;

  DataInputStream _input;
  PrintStream _output;

  public TCPNetwork(String ip, int local, int remote){
    super(ip, local, remote);

    try{

      // Binding in the constructor lets the peer connect before this side first calls recv. A bind
      // failure is rethrown as a RuntimeException.
      _listenSocket = new ServerSocket(_local);

    } catch(Exception e){

      e.printStackTrace();
	throw new RuntimeException(getClass().getName()+
				   ": creating the socket");
    }
  }

  @Override
  public void setRemoteFlock(Flock flock){
    _remoteFlock = flock;
    // keep retrying until the remote side accepts the connection
    while(true){
      try
	{
	  _sendSocket = new Socket();
	  _sendSocket.connect(new InetSocketAddress(_ip, _remote));
	  _output = new PrintStream(_sendSocket.getOutputStream());
	  break;
	}
      catch(Exception e){}
    }
  }

  @Override
  public void send(StringBuffer buf)
  {
    try{
      // Records are dropped while no outgoing connection exists, which is the case until
      // setRemoteFlock has connected.
      if (_output != null){
	_output.println(buf.toString());
	_output.flush();
      }
    } catch(Exception e){
      e.printStackTrace();
    }
  }

  @Override
  public String recv(){

    String auxStr = null;

    try{
      // Accept runs on every call until a first record arrives, because Network.receive clears
      // _first only after a non-null line.
      if (_first){
	_receiveSocket = _listenSocket.accept();
	_input = new DataInputStream(new BufferedInputStream(_receiveSocket.getInputStream()));
      }

      // Returns null at end of stream; receive then returns false and the receive thread stops.
      auxStr = _input.readLine();

    }catch(Exception e){
      e.printStackTrace();
    }

    return(auxStr);
  }

 public void close()
  {
    try{
      if (_input != null) _input.close();
      if (_output != null) _output.close();

      if (_receiveSocket != null) _receiveSocket.close();
      if (_sendSocket != null) _sendSocket.close();
      _listenSocket.close();

    } catch(Exception e){
	e.printStackTrace();
    }
  }
}
