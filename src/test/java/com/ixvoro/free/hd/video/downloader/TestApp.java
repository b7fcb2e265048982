package com.ixvoro.free.hd.video.downloader;

import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import twitterapi.TwitterApiStub;

/**
 * Runs the Twitter API stand-in once, on a folder of test media, with twitter4j pointed at it, and
 * enters links on the main screen as a user would.
 */
class TestApp {

    static HttpServer server;
    static String base;
    static CountDownLatch release = new CountDownLatch(0);

    static void startServer() throws IOException {
        if (server != null) return;
        File folder = Files.createTempDirectory("tweets").toFile();
        server = TwitterApiStub.start(0, folder);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("twitter4j.restBaseURL", base + "1.1/");
        System.setProperty("twitter4j.oauth2.tokenURL", base + "oauth2/token");
        write(folder, "a.jpg", image(64, 48, "jpg"));
        write(folder, "b.png", image(32, 32, "png"));
        write(folder, "poster.jpg", image(16, 9, "jpg"));
        write(folder, "clip.mp4", "mp4 bytes".getBytes());
        for (int i = 1; i <= 3; i++) write(folder, "seg" + i + ".ts", ("segment " + i + ";").getBytes());
        write(folder, "clip.m3u8", ("#EXTM3U\n#EXTINF:2,\n" + base + "seg1.ts\n#EXTINF:2,\n/seg2.ts\n\n#EXTINF:2,\n"
                + base + "seg3.ts\n#EXT-X-ENDLIST\n").getBytes());
        write(folder, "tweets.txt", ("1001|Two photos and a text|a.jpg b.png\n1002|A clip|poster.jpg+clip.mp4+clip.m3u8\n"
                + "1003|Nothing to download|\n1004|A photo and a clip|a.jpg poster.jpg+clip.mp4+clip.m3u8\n").getBytes(StandardCharsets.UTF_8));
        // A playlist in a folder, whose last segment is named relative to that folder.
        new File(folder, "hls").mkdir();
        write(folder, "hls/part3.ts", "segment 3;".getBytes());
        write(folder, "hls/clip.m3u8", (base + "seg1.ts\n/seg2.ts\npart3.ts\n").getBytes());
        write(folder, "gap.m3u8", (base + "seg1.ts\n" + base + "gone.ts\n").getBytes());
        // A playlist whose second segment is served only once a test releases it.
        write(folder, "slow.m3u8", (base + "seg1.ts\n" + base + "slow.ts\n").getBytes());
        server.createContext("/slow.ts", exchange -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("slow".getBytes());
            exchange.close();
        });
    }

    static void write(File folder, String name, byte[] bytes) throws IOException {
        Files.write(new File(folder, name).toPath(), bytes);
    }

    static byte[] image(int width, int height, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    /**
     * Types the link into the main screen, presses its button and returns the dialog it opened.
     */
    static newDownloadDialog enter(MainActivity activity, String link) {
        ((EditText) activity.findViewById(R.id.link)).setText(link);
        activity.findViewById(R.id.fetch).performClick();
        ShadowLooper.idleMainLooper();
        return (newDownloadDialog) activity.getSupportFragmentManager().findFragmentByTag("download");
    }

    /**
     * Runs what background threads post to the main thread until done answers true.
     */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) settle(50);
    }

    /**
     * Lets background threads post to the main thread, and runs what they posted.
     */
    static void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        ShadowLooper.idleMainLooper();
    }
}
