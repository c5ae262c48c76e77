// Stand-in for the gomobile interface wsproxy.TunController of the Go tunnel library.
package wsproxy;

/**
 * Implemented by the VPN service: builds and hands over the TUN interface.
 */
public interface TunController {
    long getAndroidTunFD();

    boolean start(String address, String dns);

    boolean stop();

    byte[] read(long size);

    void write(byte[] data, long size);
}
