/*
 * Carries one tweet's text and its lists of image and video URLs. The lists are kept as given, not
 * copied, and the getters return the same lists.
 */
package com.ixvoro.free.hd.video.downloader;

import java.util.ArrayList;

public class TweetMedia {

    private ArrayList<String> imageUrls = new ArrayList<>();
    private ArrayList<String> videoUrls = new ArrayList<>();
    private String text;

    public TweetMedia(ArrayList<String> imageUrls, ArrayList<String> videoUrls, String text)
    {
        this.imageUrls = imageUrls;
        this.videoUrls = videoUrls;
        this.text = text;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public String getText() { return text; }

    public ArrayList<String> getVideoUrls() {
        return videoUrls;
    }
}
