/*
 * An Apache HttpClient SSLSocketFactory whose sockets come from a TLS SSLContext of its own
 * instead of the parent's. The truststore goes only to the parent constructor. Both createSocket
 * overrides build their sockets from this context. The layered one also runs the parent's hostname
 * verifier on the host it was asked for.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Package-private and set once in the constructor; both createSocket methods depend on it.
     */
    SSLContext sslContext;

    public TlsSocketFactory(KeyStore truststore)

            throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException {
        super(truststore);

        this.sslContext = SSLContext.getInstance("TLS");

        // Null key managers, trust managers and random source make JSSE use the platform defaults,
        // so certificate checks here use the system trust store, not the truststore argument.
        sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException {

        // Layers TLS over a socket that is already connected, for example one opened through a
        // proxy; autoClose decides whether closing the TLS socket also closes it.
        Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port,

                autoClose);
        if (sslSocket instanceof SSLSocket) {
            // The verifier throws an IOException on a host name mismatch, so a socket is never
            // returned for a host its certificate does not name.
            getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
        }
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // An unconnected socket from the same context; it gets no hostname check here.
        return sslContext.getSocketFactory().createSocket();
    }
}
