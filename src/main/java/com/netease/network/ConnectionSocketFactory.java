package com.netease.network;

import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Opens TLS sockets for one connection, naming the server by the connection's Host header when it
 * has one, so that a request to an IP address with a Host header gets that host's certificate.
 */
public class ConnectionSocketFactory extends SSLSocketFactory {

    private final HttpsURLConnection conn;
    /**
     * Taken when this instance is built. A later change to the platform default does not reach
     * this instance.
     */
    private final SSLSocketFactory base = HttpsURLConnection.getDefaultSSLSocketFactory();

    public ConnectionSocketFactory(HttpsURLConnection conn) {
        this.conn = conn;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // A Host header set on this connection takes precedence over the host the socket was
        // opened for.
        String peer = conn.getRequestProperty("Host");
        if (TextUtils.isEmpty(peer)) {
            peer = host;
        }
        // the server name is the host alone; a Host header may carry the port
        peer = peer.replaceFirst(":\\d+$", "");
        // e.g. Host "api.example:8443" gives "api.example". The port argument, not the header,
        // decides where the socket connects.
        SSLSocket socket = (SSLSocket) base.createSocket(s, peer, port, autoClose);
        SSLParameters params = socket.getSSLParameters();
        // SNI is set to peer explicitly, so the certificate the server picks follows the header
        // rather than the address dialled.
        params.setServerNames(Collections.<SNIServerName>singletonList(new SNIHostName(peer)));
        socket.setSSLParameters(params);
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return base.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return base.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // The plain-socket overloads connect first, then layer TLS on top with autoClose true.
        // Closing the TLS socket then closes the plain one too.
        return createSocket(new Socket(host, port), host, port, true);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return createSocket(new Socket(host, port, localHost, localPort), host, port, true);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return createSocket(new Socket(host, port), host.getHostAddress(), port, true);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return createSocket(new Socket(address, port, localAddress, localPort), address.getHostAddress(), port, true);
    }
}
