package com.garneno.yvan.oss.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garneno.yvan.oss.service.OssService;
import com.garneno.yvan.stubs.OssStandInServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.NONE, properties = {
        "yvan.oss.type=ALI",
        "yvan.oss.aliconfig.access-key-id=local-id",
        "yvan.oss.aliconfig.access-key-secret=local-secret",
        "yvan.oss.aliconfig.bucket-name=ali-bucket"})
class ALIOssServiceImplTest {

    // Gives the test its own boot configuration, so that auto-configuration builds the OssService
    // from the properties above.
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Application {
    }

    @DynamicPropertySource
    static void endpoint(DynamicPropertyRegistry registry) throws Exception {
        String endpoint = "http://127.0.0.1:" + new OssStandInServer(0).getPort();
        registry.add("yvan.oss.aliconfig.oss-endpoint", () -> endpoint);
    }

    @Autowired
    OssService ossService;

    @Test
    void uploadsDownloadsListsSignsAndDeletes(@TempDir Path tmp) throws Exception {
        Path file = Files.writeString(tmp.resolve("ali.txt"), "ali");
        assertThat(ossService.upload(file.toFile(), "docs")).singleElement().asString().endsWith("/docs/ali.txt");
        ossService.upload(Files.writeString(tmp.resolve("b.txt"), "b").toFile(), "docs");
        ossService.upload(Files.writeString(tmp.resolve("c.txt"), "c").toFile(), "other");

        Path copy = tmp.resolve("copy.txt");
        ossService.downloadFile("docs/ali.txt", copy.toString());
        assertEquals("ali", Files.readString(copy));
        try (InputStream in = ossService.downloadFileStream("docs/b.txt", null)) {
            assertEquals("b", new String(in.readAllBytes()));
        }
        // The query must carry Signature and Expires, and the URL is then opened with no client
        // credentials to show it serves the object by itself.
        URL signed = ossService.preSignFileUrl("docs/ali.txt");
        assertThat(signed.getQuery()).contains("Signature=", "Expires=");
        try (InputStream in = signed.openStream()) {
            assertEquals("ali", new String(in.readAllBytes()));
        }

        // Only keys under docs/ come back, in this order; other/c.txt stays out.
        assertThat(ossService.listFiles("ali-bucket", "docs/")).containsExactly("docs/ali.txt", "docs/b.txt");
        ossService.delete("docs/ali.txt");
        ossService.deleteBatch(List.of("docs/b.txt", "other/c.txt"));
        // After the three deletes, the no-argument listing is empty.
        assertThat(ossService.listFiles()).isEmpty();

        // With 101 keys, the full count only comes back if listing goes past the first 100.
        for (int i = 0; i < 101; i++) {
            ossService.upload(Files.writeString(tmp.resolve(i + ".txt"), "p").toFile(), "page");
        }
        assertThat(ossService.listFiles("ali-bucket", "page/")).hasSize(101);
    }
}
