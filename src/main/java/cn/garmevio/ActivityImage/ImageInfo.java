/*
 * Pairs an image source object with its rotation for ImageGroup.SetImages.
 */
package cn.garmevio.ActivityImage;

public class ImageInfo
{
    public Object m_obj;
    public int m_rotate;

    public ImageInfo(Object obj, int rotate)
    {
        m_obj = obj;
        m_rotate = rotate;
    }
}
