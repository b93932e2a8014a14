/*
 * Runs ffmpeg to cut a video into an HLS playlist and its segments in the given output directory,
 * taking the ffmpeg path and the optional segment length from M3u8Config. For a directory it
 * recurses into the direct child files only, so nested folders are skipped. A non-zero ffmpeg
 * exit, an I/O error or an interrupt all surface as IllegalStateException.
 */
package com.garneno.yvan.oss.util.component;

import com.garneno.yvan.oss.bean.M3u8Config;
import com.garneno.yvan.oss.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用ffmpeg把视频切成m3u8播放列表和ts分片
 */
public class M3u8Utils {

    private static final Logger log = LoggerFactory.getLogger(M3u8Utils.class);

    private final M3u8Config m3u8Config;

    public M3u8Utils(M3u8Config m3u8Config) {
        this.m3u8Config = m3u8Config;
    }

    /**
     * 视频转m3u8，目录则转换其中每个文件
     *
     * @param file     视频文件或目录
     * @param distPath m3u8和ts文件的输出目录
     */
    public void toM3u8(File file, String distPath) {
        if (file.isDirectory()) {
            // listFiles returns null when the directory can't be read, and requireNonNull turns
            // that into a NullPointerException.
            for (File child : Objects.requireNonNull(file.listFiles(File::isFile))) {
                toM3u8(child, distPath);
            }
            return;
        }
        List<String> command = new ArrayList<>(List.of(m3u8Config.getFfmpegPath(), "-y", "-i", file.getAbsolutePath()));
        if (StringUtils.isNotBlank(m3u8Config.getHlsTime())) {
            command.addAll(List.of("-hls_time", m3u8Config.getHlsTime()));
        }
        // -hls_list_size 0 keeps every segment in the playlist. The playlist takes the input's
        // base name: /v/clip.mp4 with distPath /out gives /out/clip.m3u8.
        command.addAll(List.of("-hls_list_size", "0", "-f", "hls",
                distPath + File.separator + FilenameUtils.getBaseName(file.getName()) + ".m3u8"));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Reading the merged output to the end before waitFor keeps ffmpeg from stalling on a
            // full pipe, and gives the failure message ffmpeg's own log.
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IllegalStateException("ffmpeg转换失败：" + file.getAbsolutePath() + "\n" + output);
            }
            log.info("视频转m3u8：{} -> {}", file.getAbsolutePath(), distPath);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers can still see it.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
