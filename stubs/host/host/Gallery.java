package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in for the phone's gallery app: asked to pick a picture (ACTION_PICK or
 * GET_CONTENT of images), it lists the pictures of the media store by path, newest first, and
 * hands back the uri of the one the user taps. Its share sends a picture's uri to another app.
 */
public class Gallery extends Activity {
    private final List<Long> ids = new ArrayList<>();

    /** Installs the gallery on the phone. */
    static void install(Context context) {
        ComponentName gallery = new ComponentName(context, Gallery.class);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(gallery);
        for (String action : new String[] {Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType("image/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        }
    }

    /** The gallery's share of the picture at this path: ACTION_SEND with its media store uri. */
    static Intent share(Context context, String path) {
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE},
                MediaStore.Images.Media.DATA + "=?", new String[] {path}, null)) {
            if (!c.moveToFirst()) {
                throw new IllegalArgumentException("no picture " + path);
            }
            return new Intent(Intent.ACTION_SEND).setType(c.getString(1)).putExtra(Intent.EXTRA_STREAM,
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> paths = new ArrayList<>();
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
                paths.add(c.getString(1));
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().setData(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ids.get(position))));
            finish();
        });
        setContentView(list);
    }
}
