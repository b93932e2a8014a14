package com.garneno.yvan.oss;

import java.net.URI;

import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;

/**
 * One S3Proxy on 127.0.0.1 for the test JVM, with its transient (in-memory) store and one bucket.
 */
public final class S3ProxyServer {

    public static final String BUCKET = "test-bucket";
    public static final String ACCESS_KEY = "local-access";
    public static final String SECRET_KEY = "local-secret";

    private static String endpoint;

    private S3ProxyServer() {
    }

    public static synchronized String endpoint() throws Exception {
        if (endpoint == null) {
            BlobStore blobStore = ContextBuilder.newBuilder("transient")
                    .credentials(ACCESS_KEY, SECRET_KEY)
                    .build(BlobStoreContext.class).getBlobStore();
            blobStore.createContainerInLocation(null, BUCKET);
            // Port 0 in the endpoint lets the system pick a free port; the real port is read once
            // the proxy has started.
            S3Proxy s3Proxy = S3Proxy.builder()
                    .blobStore(blobStore)
                    .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, ACCESS_KEY, SECRET_KEY)
                    .endpoint(URI.create("http://127.0.0.1:0"))
                    .build();
            s3Proxy.start();
            // Polls every 10 ms until the proxy reports STARTED, and only then reads its port.
            while (!AbstractLifeCycle.STARTED.equals(s3Proxy.getState())) {
                Thread.sleep(10);
            }
            endpoint = "http://127.0.0.1:" + s3Proxy.getPort();
        }
        return endpoint;
    }
}
