/*
 * Looks up one tweet through twitter4j with application-only OAuth2 and collects its text, image
 * URLs and MP4 video URLs into a TweetMedia. getStatusId takes the id from a tweet URL, and
 * fetchTweetMedia gets a bearer token, builds the client and reads the status. The lists are
 * fields, so repeated calls on one instance keep adding to them.
 */
package com.ixvoro.free.hd.video.downloader;

import android.os.StrictMode;

import java.util.ArrayList;

import utils.RegexUtils;
import twitter4j.ExtendedMediaEntity;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.OAuth2Token;
import twitter4j.conf.ConfigurationBuilder;

class TweetMediaFetcher
{
    private String tweetText;
    private Twitter twitter;
    private OAuth2Token oauthToken;

    private ArrayList<String> imageUrls = new ArrayList<>();
    private ArrayList<TweetMedia> results = new ArrayList<>();
    private ArrayList<String> videoUrls = new ArrayList<>();

    static String getStatusId(final String tweetUrl) {
        // URLs without twitter.com give an empty string. The lazy group stops before an optional
        // trailing query, so for .../status/123?s=20 the first group is 123.
        return tweetUrl.contains("twitter.com") ? RegexUtils.match(tweetUrl, "status\\/((.+?))(\\?.+?)?$") : "";
    }

    ArrayList<TweetMedia> fetchTweetMedia(final String statusId)
    {
        // This allows the blocking network calls below to run on whatever thread calls this
        // method, including the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setOAuthConsumerKey("YOUR_CONSUMER_KEY");
        cb.setOAuthConsumerSecret("YOUR_CONSUMER_SECRET");
        cb.setApplicationOnlyAuthEnabled(true);
        try
        {
            oauthToken = new TwitterFactory(cb.build()).getInstance().getOAuth2Token();
        } catch (TwitterException e)
        {
            e.printStackTrace();
        }
        // Without a token the client is still built and asked for a token again, and a failure
        // there is only printed.
        if (oauthToken != null)
        {
            ConfigurationBuilder b = new ConfigurationBuilder();
            b.setOAuthConsumerKey("YOUR_CONSUMER_KEY");
            b.setOAuthConsumerSecret("YOUR_CONSUMER_SECRET");
            b.setOAuth2AccessToken(oauthToken.getAccessToken());
            b.setOAuth2TokenType(oauthToken.getTokenType());
            b.setApplicationOnlyAuthEnabled(true);
            twitter = new TwitterFactory(b.build()).getInstance();
        } else
        {
            ConfigurationBuilder b = new ConfigurationBuilder();
            b.setOAuthConsumerKey("YOUR_CONSUMER_KEY");
            b.setOAuthConsumerSecret("YOUR_CONSUMER_SECRET");
            b.setApplicationOnlyAuthEnabled(true);
            twitter = new TwitterFactory(b.build()).getInstance();
            try
            {
                twitter.getOAuth2Token();
            } catch (TwitterException te)
            {
                te.printStackTrace();
            }
        }
        try {
            // A non-numeric id throws NumberFormatException, which is not caught here, so it
            // leaves the method.
            Status status = twitter.showStatus(Long.parseLong(statusId));
            if (status != null) {
                if (status.getText() != null) {
                    tweetText = status.getText();
                }
                for (ExtendedMediaEntity em : status.getExtendedMediaEntities()) {
                    // Each entity with an https media URL adds it to imageUrls, so a video's
                    // entity adds an image URL as well as its variants.
                    if (em.getMediaURLHttps() != null) {
                        imageUrls.add(em.getMediaURLHttps());
                    }
                    for (ExtendedMediaEntity.Variant va : em.getVideoVariants()) {
                        if (va.getContentType().toLowerCase().contains("mp4")) {
                            videoUrls.add(va.getUrl());
                        }
                    }
                }
            }
        }
        catch (TwitterException twitterException)
        {
        }
        // One TweetMedia is added even when the lookup failed; its lists are then empty and, on a
        // first call, its text is null.
        results.add(new TweetMedia(imageUrls, videoUrls, tweetText));
        return results;
    }
}
