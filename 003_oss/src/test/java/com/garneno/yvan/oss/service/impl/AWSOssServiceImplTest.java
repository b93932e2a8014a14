/*
 * Exercises the AWS-type OssService end to end against the shared in-process S3Proxy. It covers
 * uploads of files, directories, streams, multipart files and batches, with and without progress
 * callbacks, async mode or encryption, and downloads to files, streams and directories. It also
 * covers HLS video upload through ffmpeg, deletion, paged listing and pre-signed URLs. Each test
 * writes its inputs to a temporary directory and reads the results back through the same service,
 * so the assertions pin down the service's key layout. The video test needs ffmpeg on the PATH.
 */
package com.garneno.yvan.oss.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.garneno.yvan.oss.S3ProxyServer;
import com.garneno.yvan.oss.service.OssService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Bucket and keys come from S3ProxyServer so the client can sign for the proxy; hls-time 1 cuts
 * the three-second test clip into one-second segments.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.NONE, properties = {
        "yvan.oss.type=AWS",
        "yvan.oss.awsconfig.bucket-name=" + S3ProxyServer.BUCKET,
        "yvan.oss.awsconfig.access-key=" + S3ProxyServer.ACCESS_KEY,
        "yvan.oss.awsconfig.secret-key=" + S3ProxyServer.SECRET_KEY,
        "yvan.m3u8.ffmpeg-path=ffmpeg",
        "yvan.m3u8.hls-time=1"})
class AWSOssServiceImplTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Application {
    }

    // Starts the shared proxy if needed and publishes its endpoint before the context builds the
    // client.
    @DynamicPropertySource
    static void endpoint(DynamicPropertyRegistry registry) throws Exception {
        String endpoint = S3ProxyServer.endpoint();
        registry.add("yvan.oss.awsconfig.endpoint", () -> endpoint);
    }

    @Autowired
    OssService ossService;

    // Each test method gets a fresh directory, but the proxy's store lives for the whole JVM. That
    // is why listings are checked with contains or under a prefix only one test uses.
    @TempDir
    Path tmp;

    @Test
    void uploadsAFileAndADirectoryWithProgress() throws Exception {
        List<Double> progress = new ArrayList<>();
        // progress::add records every percentage the listener reports; the last one must be
        // exactly 100.0.
        List<String> fileUrls = ossService.upload(write("single.txt", "one"), "up/file", null, progress::add);
        assertThat(fileUrls).singleElement().asString().endsWith("/up/file/single.txt");
        assertThat(progress).last().isEqualTo(100.0);

        progress.clear();
        File dir = tmp.resolve("dir").toFile();
        write("dir/a.txt", "a");
        write("dir/b.txt", "b");
        write("dir/sub/c.txt", "c");
        // A directory upload gives one URL per file and keeps sub/ for the nested file, but not
        // the directory's own name: dir/sub/c.txt becomes up/dir/sub/c.txt.
        assertThat(ossService.upload(dir, "up/dir", null, progress::add)).hasSize(3)
                .anyMatch(url -> url.endsWith("/up/dir/a.txt")).anyMatch(url -> url.endsWith("/up/dir/b.txt"))
                .anyMatch(url -> url.endsWith("/up/dir/sub/c.txt"));
        assertThat(progress).last().isEqualTo(100.0);
        // With a null bucket the listing still finds these uploads; the prefix up/ covers both of
        // them.
        assertThat(ossService.listFiles(null, "up/")).contains("up/file/single.txt", "up/dir/a.txt", "up/dir/b.txt", "up/dir/sub/c.txt");
    }

    @Test
    void asyncUploadReportsProgressOffTheCallersThread() throws Exception {
        CompletableFuture<Thread> done = new CompletableFuture<>();
        // With the trailing true, a URL is still returned, and the 100% callback must run on a
        // thread other than the test's; the future captures that thread.
        assertThat(ossService.upload(write("async.txt", "async"), "async", null, pct -> {
            if (pct == 100.0) {
                done.complete(Thread.currentThread());
            }
        }, true)).singleElement().asString().endsWith("/async/async.txt");
        // Waits at most 10 seconds for the final progress report.
        assertThat(done.get(10, TimeUnit.SECONDS)).isNotSameAs(Thread.currentThread());
    }

    @Test
    void repeatedTransfersReleaseTheirConnectionsAndThreads() throws Exception {
        ossService.upload(write("plain.txt", "plain"), "repeat");
        File copy = tmp.resolve("plain-copy.txt").toFile();
        // Sixty downloads must finish within 60 seconds. Afterwards at most 10 threads named
        // s3-transfer-manager-worker may remain, so each call has to let go of the connections and
        // threads it takes.
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
            for (int i = 0; i < 60; i++) {
                ossService.downloadFile("repeat/plain.txt", copy.getPath(), null, null, false, true);
            }
        });
        assertEquals("plain", Files.readString(copy.toPath()));
        assertThat(Thread.getAllStackTraces().keySet())
                .filteredOn(thread -> thread.getName().startsWith("s3-transfer-manager-worker")).hasSizeLessThanOrEqualTo(10);
    }

    @Test
    void uploadAsStreamTakesTheExtensionFromTheContent() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // "logo" has no extension, so the object is named logo.png from the PNG content, and the
        // stored bytes must match the image exactly.
        String url = ossService.uploadAsStream(new ByteArrayInputStream(png.toByteArray()), "logo", "stream");
        assertThat(url).endsWith("/stream/logo.png");
        assertArrayEquals(png.toByteArray(), read(ossService.downloadFileStream("stream/logo.png", null)));

        // SequenceInputStream joins two streams, so the bytes arrive in two pieces and all six of
        // them must be stored.
        InputStream chunked = new SequenceInputStream(new ByteArrayInputStream("abc".getBytes()), new ByteArrayInputStream("def".getBytes()));
        ossService.uploadAsStream(chunked, "chunked.txt", "stream");
        assertEquals("abcdef", new String(read(ossService.downloadFileStream("stream/chunked.txt", null)), StandardCharsets.UTF_8));
    }

    @Test
    void encryptedUploadsAreReadBackDecrypted() throws Exception {
        File secret = write("secret.txt", "top secret");
        assertThat(ossService.uploadEncrypt(secret, "enc")).singleElement().asString().endsWith("/enc/secret.txt");
        // The stored object must not contain the plaintext, while the extra true on
        // downloadFileStream returns it decrypted.
        assertFalse(new String(read(ossService.downloadFileStream("enc/secret.txt", null)), StandardCharsets.UTF_8).contains("top secret"));
        assertEquals("top secret", new String(read(ossService.downloadFileStream("enc/secret.txt", null, true)), StandardCharsets.UTF_8));
        File downloaded = tmp.resolve("secret-copy.txt").toFile();
        // The six-argument downloadFile with a trailing true also writes the plaintext to disk.
        ossService.downloadFile("enc/secret.txt", downloaded.getPath(), null, null, false, true);
        assertEquals("top secret", Files.readString(downloaded.toPath()));
        ossService.uploadEncrypt(write("blocks.txt", "0123456789abcdef0123456789abcdef"), "enc");
        byte[] stored = read(ossService.downloadFileStream("enc/blocks.txt", null));
        // The 32-byte input is two identical 16-byte halves. If the first 32 stored bytes also
        // held two equal halves, equal input blocks would be encrypting to equal output.
        assertFalse(Arrays.equals(stored, 0, 16, stored, 16, 32), "equal blocks stored equal");

        write("vault/x.txt", "x secret");
        write("vault/inner/y.txt", "y secret");
        // Unlike a plain upload, an encrypted directory upload keeps the directory's own name in
        // the key, as the vault/ paths below show; downloadDir with the trailing true restores the
        // plaintext.
        assertThat(ossService.uploadEncrypt(tmp.resolve("vault").toFile(), "encdir")).hasSize(2);
        Path out = tmp.resolve("vault-out");
        ossService.downloadDir("encdir", out.toString(), null, null, false, true);
        assertEquals("x secret", Files.readString(out.resolve("encdir/vault/x.txt")));
        assertEquals("y secret", Files.readString(out.resolve("encdir/vault/inner/y.txt")));
    }

    @Test
    void plainDownloadsOfAFileAStreamAndADirectory() throws Exception {
        write("plain/p.txt", "p");
        write("plain/q.txt", "q");
        // A plain directory upload drops the directory name: plain/p.txt is stored as down/p.txt.
        ossService.upload(tmp.resolve("plain").toFile(), "down");
        File file = tmp.resolve("p-copy.txt").toFile();
        ossService.downloadFile("down/p.txt", file.getPath());
        assertEquals("p", Files.readString(file.toPath()));
        assertEquals("q", new String(read(ossService.downloadFileStream("down/q.txt", null)), StandardCharsets.UTF_8));
        Path out = tmp.resolve("down-out");
        // downloadDir recreates each key as a path under the target, so down/p.txt lands at
        // down-out/down/p.txt.
        ossService.downloadDir("down", out.toString());
        assertEquals("p", Files.readString(out.resolve("down/p.txt")));
        assertEquals("q", Files.readString(out.resolve("down/q.txt")));
    }

    @Test
    void uploadVideoCutsItIntoAPlaylistAndSegments() throws Exception {
        File video = tmp.resolve("clip.mp4").toFile();
        // ffmpeg's lavfi testsrc generates a three-second 64x64 clip at 10 frames per second, so
        // no video file has to ship with the tests.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=3:size=64x64:rate=10",
                video.getPath()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, ffmpeg.waitFor());

        // Only the playlist URL is returned, yet the listing must also show the .ts segments.
        assertThat(ossService.uploadVideo(video, "video")).singleElement().asString().endsWith("/video/clip.m3u8");
        assertThat(ossService.listFiles(null, "video/")).contains("video/clip.m3u8").anyMatch(key -> key.endsWith(".ts"));
        ossService.uploadVideo(video, "video-async", null, null, true);
        // substring(6) strips "video/", so the async call must store the same playlist and segment
        // names under video-async/. The test expects them to be listed as soon as the call
        // returns.
        assertThat(ossService.listFiles(null, "video-async/"))
                .containsExactlyInAnyOrderElementsOf(ossService.listFiles(null, "video/").stream().map(key -> "video-async/" + key.substring(6)).toList());
    }

    @Test
    void uploadsMultipartFiles() throws Exception {
        MockMultipartFile note = new MockMultipartFile("file", "note.txt", "text/plain", "note".getBytes());
        assertThat(ossService.uploadByMultipartFile(note, "mp")).endsWith("/mp/note.txt");
        MockMultipartFile[] files = {
                new MockMultipartFile("file", "m1.txt", "text/plain", "m1".getBytes()),
                new MockMultipartFile("file", "m2.txt", "text/plain", "m2".getBytes())};
        assertThat(ossService.multiUploadByMultipartFile(files, "multi")).hasSize(2);
        // The prefix "m" matches both the mp/ and multi/ keys; each object takes the multipart
        // file's original name.
        assertThat(ossService.listFiles(null, "m")).contains("mp/note.txt", "multi/m1.txt", "multi/m2.txt");
        assertEquals("m2", new String(read(ossService.downloadFileStream("multi/m2.txt", null)), StandardCharsets.UTF_8));
    }

    @Test
    void uploadsABatchPlainAndEncrypted() throws Exception {
        List<File> files = List.of(write("batch/c.txt", "c"), write("batch/d.txt", "d"));
        assertThat(ossService.uploadBatch(files, "batch")).hasSize(2).allMatch(url -> url.contains("/batch/"));
        assertEquals("d", new String(read(ossService.downloadFileStream("batch/d.txt", null)), StandardCharsets.UTF_8));

        // With the trailing true the batch is stored encrypted: the raw read differs from "c", and
        // the decrypting read restores it.
        assertThat(ossService.uploadBatch(files, "batch-enc", null, null, false, true)).hasSize(2);
        assertFalse(new String(read(ossService.downloadFileStream("batch-enc/c.txt", null)), StandardCharsets.UTF_8).equals("c"));
        assertEquals("c", new String(read(ossService.downloadFileStream("batch-enc/c.txt", null, true)), StandardCharsets.UTF_8));
    }

    @Test
    void deletesAndListsFiles() throws Exception {
        write("e.txt", "e");
        write("f.txt", "f");
        write("g.txt", "g");
        // tmp holds just e, f and g in this test, so gone/ gets exactly three keys and must be
        // empty after the deletes.
        ossService.upload(tmp.toFile(), "gone");
        ossService.delete("gone/e.txt");
        ossService.deleteBatch(List.of("gone/f.txt", "gone/g.txt"));
        assertThat(ossService.listFiles(null, "gone/")).isEmpty();

        write("kept.txt", "k");
        ossService.upload(tmp.resolve("kept.txt").toFile(), "kept");
        assertThat(ossService.listFiles()).contains("kept/kept.txt");
        // Naming the bucket explicitly finds exactly the one kept/ key.
        assertThat(ossService.listFiles(S3ProxyServer.BUCKET, "kept/")).containsExactly("kept/kept.txt");
    }

    @Test
    void listsEveryPageOfAPrefix() throws Exception {
        // 1001 keys exceed the 1000-key limit of one S3 listing page, so the full count shows that
        // listing follows on to the next page.
        for (int i = 0; i < 1001; i++) {
            write("page/" + i + ".txt", "p");
        }
        ossService.upload(tmp.resolve("page").toFile(), "page");
        assertThat(ossService.listFiles(null, "page/")).hasSize(1001);
    }

    @Test
    void preSignedUrlsServeTheObjectInBothStyles() throws Exception {
        ossService.upload(write("signed.txt", "signed"), "sign");
        URL virtualHosted = ossService.preSignFileUrl("sign/signed.txt");
        // Two calls, one with a trailing true, must each give a URL that opens to the object with
        // no client credentials.
        URL pathStyle = ossService.preSignFileUrl(null, "sign/signed.txt", 60_000, true);
        assertEquals("signed", new String(read(virtualHosted.openStream()), StandardCharsets.UTF_8));
        assertEquals("signed", new String(read(pathStyle.openStream()), StandardCharsets.UTF_8));
        // An empty name is rejected with exactly this message.
        assertThatThrownBy(() -> ossService.preSignFileUrl("", 60_000))
                .hasMessage("pre sign file name can not null or empty");
    }

    private File write(String name, String content) throws Exception {
        Path path = tmp.resolve(name);
        // Creates the parent directories so that names such as dir/sub/c.txt can be written.
        Files.createDirectories(path.getParent());
        return Files.writeString(path, content).toFile();
    }

    private static byte[] read(InputStream in) throws Exception {
        // try (in) closes the stream after reading it fully, including streams handed back by the
        // service.
        try (in) {
            return in.readAllBytes();
        }
    }
}
