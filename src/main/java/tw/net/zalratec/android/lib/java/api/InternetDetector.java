package tw.net.zalratec.android.lib.java.api;

/**
 * 透過 ping 來檢查網際網路之可用性，預設使用 Google 的 DNS server。
 */
public class InternetDetector {
  /**
   * "-c 1" sends a single packet. The command (setting smile.ping.command) and the address
   * (setting smile.ping.address, for defaultChecker1) are joined by one space.
   */
  private static final String CMD = "/system/bin/ping -c 1 ";

  private static final String DEFAULT_IP_1 = "8.8.8.8";
  private static final String DEFAULT_IP_2  = "8.8.4.4";

  public static Checker defaultChecker1 () {
    return new DefaultChecker(System.getProperty("smile.ping.address", DEFAULT_IP_1));
  }

  public static Checker defaultChecker2 () {
    return new DefaultChecker(DEFAULT_IP_2);
  }

  private static class DefaultChecker extends Checker {
    public DefaultChecker (String ip) {
      super(ip);
    }

    @Override
    public int check() throws Exception {
      // waitFor blocks until ping exits, and the exit code is returned unchanged, with 0 meaning a
      // reply arrived.
      Process process = Runtime.getRuntime().exec(System.getProperty("smile.ping.command", CMD).trim() + " " + ip);
      int result = process.waitFor();
      // Ending the process also closes its streams.
      process.destroy();
      return result;
    }
  }

  /**
   * 以 ping 來檢查網際網路之可用性，處理的方法以 return int 指示是否可用
   */
  public static abstract class Checker {
    protected String ip;

    protected Checker (String ip) {
      this.ip = ip;
    }

    /**
     * 執行連線檢查的方法，會阻塞至檢查結束，應於背景執行緒呼叫。<br/>
     * @return return 0 reachable.
     */
    public abstract int check() throws Exception;
  }
}
