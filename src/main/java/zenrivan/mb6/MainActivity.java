/*
 * Loads the watch-face catalogue at start-up and shows it as a list whose rows give name, author,
 * rating average, votes and downloads. Tapping a row opens WatchFaceActivity with that face's
 * fields and parsed colours as extras. The radio group reads and writes the install mode through
 * PreferencesHelper. The list, its adapter and the file path are static, so other screens can
 * change counts in watchFaces, refresh adapter and call saveWatchFaces. saveWatchFaces relies on
 * onCreate having set catalogueFile.
 */
package zenrivan.mb6;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import zenrivan.mb6.adapter.BaseRecyclerAdapter;
import zenrivan.mb6.util.StreamUtils;
import zenrivan.mb6.watchfaces.R;

/** The launcher: the catalogue of watch faces, and how they are installed. */
public class MainActivity extends AppCompatActivity {

    public static boolean adsRemoved = false;
    public static BaseRecyclerAdapter<WatchFace> adapter;
    /**
     * Replaced in onCreate by loadWatchFaces before the adapter is built, so the adapter holds
     * this same list object, and edits to it show once the adapter is notified.
     */
    public static List<WatchFace> watchFaces = new ArrayList<>();
    /**
     * Set in onCreate to watchfaces.json under the app's files directory; null before that.
     */
    private static File catalogueFile;

    private final PreferencesHelper preferencesHelper = new PreferencesHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Opens the preferences file now; its accessors would also open it lazily on first use.
        preferencesHelper.init(this);

        catalogueFile = new File(getFilesDir(), "watchfaces.json");
        watchFaces = loadWatchFaces();

        RadioGroup deviceType = findViewById(R.id.tipo_dispositivo);
        // Any stored value other than DEVICE_BLUETOOTH, including the default
        // DEVICE_COMPANION_APP, checks the companion-app button.
        deviceType.check(preferencesHelper.getDeviceType(this) == PreferencesHelper.DEVICE_BLUETOOTH
                ? R.id.tipo_bluetooth : R.id.tipo_app_companion);
        // The listener is attached after the initial check, so restoring the saved choice does not
        // write it back.
        deviceType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                preferencesHelper.setDeviceType(MainActivity.this, checkedId == R.id.tipo_bluetooth
                        ? PreferencesHelper.DEVICE_BLUETOOTH : PreferencesHelper.DEVICE_COMPANION_APP);
            }
        });

        // One row layout mapped to its two text views; bind receives them in this order, name
        // first.
        SparseArray<int[]> row = new SparseArray<>();
        row.put(R.layout.riga_watchface, new int[]{R.id.nome_watchface, R.id.autore_watchface});
        adapter = new BaseRecyclerAdapter<WatchFace>(this, watchFaces, row) {
            // The second line joins author, the integer rating average, votes in brackets and
            // downloads. For example, author "A", average 4, 10 votes and 12 downloads give "A · ★
            // 4 (10) · ↓ 12".
            @Override
            protected void bind(View[] views, WatchFace watchFace) {
                ((TextView) views[0]).setText(watchFace.getName());
                ((TextView) views[1]).setText(watchFace.getAuthor() + " · ★ " + watchFace.getRatingAverage()
                        + " (" + watchFace.getVotes() + ") · ↓ " + watchFace.getDownloads());
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The position indexes watchFaces directly, which matches the adapter because both
                // share one list.
                openWatchFace(watchFaces.get(position));
            }
        });

        RecyclerView list = findViewById(R.id.lista_watchfaces);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    private void openWatchFace(WatchFace watchFace) {
        Intent intent = new Intent(this, WatchFaceActivity.class);
        // The catalogue path is appended to the server base string as it stands, so any separator
        // between them must be part of one of the two.
        intent.putExtra("WATCHFACE_URL", getString(R.string.indirizzo_file_server) + watchFace.getPath());
        intent.putExtra("WATCHFACE_NOME", watchFace.getName());
        intent.putExtra("WATCHFACE_AUTORE", watchFace.getAuthor());
        intent.putExtra("WATCHFACE_NAZIONE", watchFace.getCountry());
        intent.putExtra("WATCHFACE_CARATTERISTICHE", watchFace.getFeatures());
        intent.putExtra("WATCHFACE_TAGS", watchFace.getTags());
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse,
        // which ends this method before the activity starts.
        intent.putExtra("COLORE_PRIMARIO", Color.parseColor(watchFace.getPrimaryColor()));
        intent.putExtra("COLORE_SECONDARIO", Color.parseColor(watchFace.getSecondaryColor()));
        intent.putExtra("COLORE_TESTO", Color.parseColor(watchFace.getTextColor()));
        startActivity(intent);
    }

    /** The catalogue: the copy saveWatchFaces wrote, else the one shipped with the app. */
    private List<WatchFace> loadWatchFaces() {
        List<WatchFace> list = new ArrayList<>();
        // A saved copy takes precedence over the raw resource. try-with-resources closes whichever
        // stream was opened.
        try (InputStream in = catalogueFile.exists() ? new FileInputStream(catalogueFile)
                : getResources().openRawResource(R.raw.watchfaces)) {
            // Past 1048576 bytes (1 MiB), readBytes throws an IOException. Otherwise the bytes are
            // decoded as UTF-8 before parsing.
            JSONArray array = new JSONArray(new String(StreamUtils.readBytes(in, 1048576L), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                // An entry missing a required field throws JSONException, which ends the loop.
                // Entries added before it stay in the returned list.
                list.add(new WatchFace(array.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            // On failure the list returned is empty or partial, never null.
            Log.e("MainActivity", "catalogue not readable", e);
        }
        return list;
    }

    /**
     * Serialises every face with toJson and overwrites the whole file. Failures are only logged,
     * so the caller gets no signal.
     */
    public static void saveWatchFaces(List<WatchFace> list) {
        try {
            JSONArray array = new JSONArray();
            for (WatchFace watchFace : list) {
                array.put(watchFace.toJson());
            }
            org.apache.commons.io.FileUtils.writeStringToFile(catalogueFile, array.toString(), StandardCharsets.UTF_8);
        } catch (IOException | JSONException e) {
            Log.e("MainActivity", "catalogue not saved", e);
        }
    }
}
