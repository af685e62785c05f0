package my.PickImages;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts picture files by extension (jpg, jpeg, png, gif, bmp, any case); directories are
 * rejected.
 */
public class ImageFilter implements FileFilter {
	private static final String[] EXTENS = {"jpg", "jpeg", "png", "gif", "bmp"};

	@Override
	public boolean accept(File file) {
		if (!file.isFile()) {
			return false;
		}
		String name = file.getName().toLowerCase(Locale.US);
		int index = name.lastIndexOf('.');
		if (index == -1) {
			return false;
		}
		String suffix = name.substring(index + 1);
		for (String extension : EXTENS) {
			if (suffix.equals(extension)) {
				return true;
			}
		}
		return false;
	}
}
