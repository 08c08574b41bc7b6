/*
 * Loads each image resource once and serves later calls for the same path from a map. A failed
 * load prints the path and returns null without caching anything, so the next call for that path
 * tries again.
 */
import javax.microedition.lcdui.Image;

public final class ImageCache {
    private static PropertyMap cache = new PropertyMap();

    public static Image loadImage(String resourcePath) {
        Image cached = (Image) cache.get(resourcePath);
        if (cached == null) {
            try {
                cached = Image.createImage(resourcePath);
                cache.put(resourcePath, cached);
            } catch (Exception _e) {
                System.out.println(new StringBuffer().append("load image:")
                        .append(resourcePath).append("  error").toString());
                return null;
            }
        } else {
            return (Image) cache.get(resourcePath);
        }
        return cached;
    }
}
