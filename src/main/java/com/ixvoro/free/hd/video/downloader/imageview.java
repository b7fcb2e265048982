/*
 * Displays one remote image. onCreate makes a bare ImageView the whole content, then a background
 * thread opens the "src" link, decodes it into a Bitmap and posts the result back to the UI
 * thread. Any failure posts a toast instead.
 */
package com.ixvoro.free.hd.video.downloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows the image at the link passed under "src".
 */
public class imageview extends AppCompatActivity {

    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = new ImageView(this);
        setContentView(imageView);
        final String src = getIntent().getStringExtra("src");
        // The network read runs off the main thread, and views may only be changed on the UI
        // thread; that is why both outcomes go through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(src).openStream()) {
                    // decodeStream returns null for data it cannot decode. The ImageView is then
                    // set to no bitmap and no toast is shown.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(imageview.this, "The image could not be loaded.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
