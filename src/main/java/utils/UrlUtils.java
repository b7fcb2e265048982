/*
 * String helpers for links and HLS playlists that need no network access: they find a link's
 * extension and list a playlist's segments.
 */
package utils;

import java.util.ArrayList;

public class UrlUtils {

    /**
     * Returns the extension of the link's last path element with its dot, such as ".mp4" for
     * .../clip.mp4?tag=12, or "" when it has none.
     */
    public static String getExtension(String link) {
        // Cutting at the first ? or # keeps dots in a query or fragment out of the result. Only
        // the last path element counts, so ".../a.b/clip" gives "".
        String path = link.split("[?#]")[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
    }

    /**
     * Returns the segment lines of an m3u8 playlist in order, leaving out tags and blank lines.
     */
    public static ArrayList<String> getSegmentUrls(String playlist) {
        ArrayList<String> urls = new ArrayList<>();
        for (String line : playlist.split("\n")) {
            // Trimming removes the \r left by CRLF line endings. Segment lines are returned as
            // written, relative ones included.
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) urls.add(line);
        }
        return urls;
    }
}
