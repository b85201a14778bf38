import java.util.Enumeration;

/**
 * Handles message framing and parsing, while subclasses supply the transport.
 */
public abstract class Network implements Runnable {

  int _local;
  int _remote;
  String _ip;
  Flock _remoteFlock;
  Thread t;
  Boids _boids;
  boolean _first;

  StringBuffer _strBuf;

  public Network(String ip, int local, int remote){

    t= new Thread(this);

    try {

      _local = local;
      _remote = remote;
      _first = true;
      _ip = ip;
      _strBuf = new StringBuffer();

    } catch(Exception e){
      e.printStackTrace();
	throw new RuntimeException(getClass().getName()+
				   ": creating the socket");
    }
  }

  /**
   * Needs at least one boid, because the first is taken unchecked. Boids are joined with '%', as
   * "b1%b2%b3", where each b is in Boid's '@' format.
   */
  public void send(Enumeration flock){
    _strBuf.delete(0, _strBuf.length());

    _strBuf.append(flock.nextElement().toString());

    while (flock.hasMoreElements())
      {
	_strBuf.append('%');
	_strBuf.append(flock.nextElement().toString());
      }

    send(_strBuf);
  }

  public void setBoids(Boids boids){
    _boids = boids;
  }

  /**
   * Entries pair in order with the remote boids, so both sides should use the same flock size. If
   * fewer entries arrive, the remaining boids keep their old state. Returns false once recv gives
   * null, as it does for good when the peer has closed or the socket has failed.
   */
  public boolean receive(){

    try{

      String auxStr = recv();
      if (auxStr == null)
	return false;

      // Cleared only after recv, because TCPNetwork.recv reads _first to accept the connection
      // once.
      if (_first) {
	_boids.initiateRemote();
	_first = false;
      }

      Boid boid = null;

      int index = auxStr.indexOf('%');

      Enumeration iterator = _remoteFlock.getBoids();

      while (iterator.hasMoreElements())
	{
	  boid = (Boid)(iterator.nextElement());
	  if(index >= 0){
	    boid.unpackString(auxStr.substring(0, index));
	    auxStr = auxStr.substring(index+1);
	    index = auxStr.indexOf('%');
	  }
	  else
	    break;
	}
      boid.unpackString(auxStr);

    }
    catch(Exception e){
      // Any other failure is printed, and run calls receive again.
      e.printStackTrace();
    }
    return true;
  }

  public void run(){
    while(receive()){
      Thread.yield();
    }
  }

  public void execute(){
    t.start();
  }

  protected abstract void send(StringBuffer bf);
  protected abstract String recv();

 public abstract void setRemoteFlock(Flock flock);

  public abstract void close();

}
