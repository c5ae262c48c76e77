// Stand-in for the gomobile interface wsproxy.Protector of the Go tunnel library.
package wsproxy;

/**
 * Implemented by the VPN service: keeps the engine's own sockets out of the tunnel.
 */
public interface Protector {
    boolean protectFd(int fd);

    String localAddr();
}
