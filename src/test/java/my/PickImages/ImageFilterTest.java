/*
 * Checks that ImageFilter, given to listFiles, accepts exactly the jpg, png, gif, jpeg and bmp
 * files in any letter case.
 */
package my.PickImages;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageFilterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void acceptsPictureFilesByExtensionInAnyCase() throws Exception {
        // f.txt, the extensionless g and h.jpg.tmp, whose final extension is tmp, must all be
        // rejected.
        for (String name : new String[]{"a.jpg", "B.PNG", "c.gif", "d.jpeg", "e.Bmp", "f.txt", "g", "h.jpg.tmp"}) {
            tmp.newFile(name);
        }
        // The expected set leaves out this folder, so a directory is rejected even though its name
        // ends in .jpg.
        tmp.newFolder("album.jpg");

        HashSet<String> accepted = new HashSet<String>();
        for (File f : tmp.getRoot().listFiles(new ImageFilter())) {
            accepted.add(f.getName());
        }
        assertEquals(new HashSet<String>(Arrays.asList("a.jpg", "B.PNG", "c.gif", "d.jpeg", "e.Bmp")), accepted);
    }
}
