/*
 * Builds the HUAWEI-type OssService by hand around an ObsClient the test configures itself, with
 * no Spring context. It runs an upload, a file download, a stream download and an upload with no
 * folder against the shared S3Proxy. HuaWeiConfig carries only the bucket name, so the endpoint
 * and credentials reach the service only through the client.
 */
package com.garneno.yvan.oss.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garneno.yvan.oss.S3ProxyServer;
import com.garneno.yvan.oss.bean.HuaWeiConfig;
import com.garneno.yvan.oss.service.OssService;
import com.obs.services.ObsClient;
import com.obs.services.ObsConfiguration;
import com.obs.services.model.AuthTypeEnum;

import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HuaWeiOssServiceImplTest {

    @Test
    void uploadsAndDownloadsThroughTheCallersObsClient(@TempDir Path tmp) throws Exception {
        ObsConfiguration configuration = new ObsConfiguration();
        configuration.setEndPoint(S3ProxyServer.endpoint());
        // Path-style addressing, V2 signatures and no auth-type negotiation let the client reach
        // the local proxy at its plain address with a signature the proxy accepts.
        configuration.setPathStyle(true);
        configuration.setAuthType(AuthTypeEnum.V2);
        configuration.setAuthTypeNegotiation(false);
        HuaWeiConfig huaWeiConfig = new HuaWeiConfig();
        huaWeiConfig.setBucketName(S3ProxyServer.BUCKET);
        OssService ossService = new HuaWeiOssServiceImpl(
                new ObsClient(S3ProxyServer.ACCESS_KEY, S3ProxyServer.SECRET_KEY, configuration), huaWeiConfig);

        Path file = Files.writeString(tmp.resolve("obs.txt"), "obs");
        assertThat(ossService.upload(file.toFile(), "huawei")).singleElement()
                .satisfies(url -> assertThat(URLDecoder.decode(url, StandardCharsets.UTF_8)).endsWith("/huawei/obs.txt"));
        Path copy = tmp.resolve("obs-copy.txt");
        ossService.downloadFile("huawei/obs.txt", copy.toString());
        assertEquals("obs", Files.readString(copy));
        try (InputStream in = ossService.downloadFileStream("huawei/obs.txt", null)) {
            assertEquals("obs", new String(in.readAllBytes()));
        }
        // A null folder stores the object at the bucket root under its bare file name.
        ossService.upload(Files.writeString(tmp.resolve("obs-root.txt"), "root").toFile(), null);
        try (InputStream in = ossService.downloadFileStream("obs-root.txt", null)) {
            assertEquals("root", new String(in.readAllBytes()));
        }
    }
}
