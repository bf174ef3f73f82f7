package edu.melnovex.cs.nlp.ui.graph;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.image.Image;

/**
 * Loads each image URL once and hands out the same Image for it afterwards.
 */
public class ImageCache
{
    protected Map<String, Image> m_Images = new HashMap<String, Image>();

    /**
     * Empties the cache.
     */
    public boolean Init()
    {
        m_Images.clear();
        return true;
    }

    /**
     * Returns the image of the URL, or null when the URL is not a valid image URL. A file that
     * cannot be read gives an Image whose isError() is true.
     */
    public synchronized Image GetImage(String url)
    {
        // A null URL returns null and leaves the cache untouched.
        if(url == null)
            return null;
        Image img = m_Images.get(url);
        if(img == null)
        {
            try
            {
                // When the Image constructor throws, nothing is cached, so the next call for the
                // same URL tries again.
                img = new Image(url);
            }
            catch(Exception e)
            {
                return null;
            }
            m_Images.put(url, img);
        }
        return img;
    }
}
