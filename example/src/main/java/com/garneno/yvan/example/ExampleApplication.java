/*
 * Spring Boot builds the context, injects the OSS service and calls run with the command-line
 * arguments. Uploads go through a named two-thread pool, which is deregistered once every result
 * is in. main passes the context's exit code on to the JVM.
 */
package com.garneno.yvan.example;

import com.garneno.yvan.oss.service.OssService;
import com.garneno.yvan.pool.executor.annotation.EnableTreadApi;
import com.garneno.yvan.pool.executor.config.ThreadPoolManager;
import com.garneno.yvan.pool.executor.util.ThreadPoolUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Uploads the files named on the command line through a named pool, prints each URL and the bucket's listing.
 */
@SpringBootApplication
@EnableTreadApi
public class ExampleApplication implements CommandLineRunner {

    private final OssService ossService;

    public ExampleApplication(OssService ossService) {
        this.ossService = ossService;
    }

    public static void main(String[] args) {
        // status starts at 1, so a failing startup or run still exits with a failure status from
        // the finally block.
        int status = 1;
        try {
            status = SpringApplication.exit(SpringApplication.run(ExampleApplication.class, args));
        } finally {
            System.exit(status);
        }
    }

    @Override
    public void run(String... args) throws Exception {
        ExecutorService pool = ThreadPoolUtil.newFixedThreadPool(2, "example-upload");
        List<Future<List<String>>> uploads = new ArrayList<>();
        // With no arguments, no upload is submitted and only the bucket listing is printed.
        for (String path : args) {
            uploads.add(pool.submit(() -> ossService.upload(new File(path), "example")));
        }
        for (Future<List<String>> upload : uploads) {
            // get() blocks in submission order, so URLs print in argument order. A failed upload
            // throws out of run before the pool is removed.
            upload.get().forEach(System.out::println);
        }
        ThreadPoolManager.newInstance().removePool("example-upload");
        System.out.println(ossService.listFiles());
    }
}
