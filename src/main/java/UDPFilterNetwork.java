/**
 * Sleeps 100 ms after each received record once the first has been handled, which caps reading at
 * roughly ten records per second. The first record is returned at once.
 */
public class UDPFilterNetwork extends UDPNetwork
{

  public UDPFilterNetwork(String ip, int local, int remote){
    super(ip, local, remote);
  }

  public String recv()
  {
    String auxStr = null;

    try
      {
	auxStr = super.recv();

	if(!_first)
	  Thread.sleep(100);
      }
    catch(Exception e){
      e.printStackTrace();
    }

    return(auxStr);
  }
}
