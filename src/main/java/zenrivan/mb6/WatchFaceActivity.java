/*
 * Shows a single watch face with its preview, feature labels, tags, rating and comment threads,
 * and installs it. The floating button runs WatchfaceDownloadTask, which fetches the binary, its
 * PNG and infos.xml. In Bluetooth mode onPostExecute patches the binary, builds bleManager and
 * lists connected devices, and connectToDevice then runs a reply-driven exchange in which
 * buildWatchfaceData makes the header and sendFileChunks streams the file, until the confirm reply
 * arrives. In companion mode the files are patched and copied into the companion package's
 * watch_skin_local folder instead. Comments, tags and ratings go to the server through AsyncTasks
 * that report "OK" or "KO", and a stored open counter decides when a rewarded ad is offered.
 */
package zenrivan.mb6;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.h.a.p;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import h.w;
import h.z;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import me.drakeet.support.toast.ToastCompat;
import me.gujun.android.taggroup.TagGroup;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

import zenrivan.mb6.adapter.BaseRecyclerAdapter;
import zenrivan.mb6.adapter.DeviceAdapter;
import zenrivan.mb6.util.ByteUtils;
import zenrivan.mb6.util.KeySource;
import zenrivan.mb6.util.SessionStore;
import zenrivan.mb6.util.StorageAccess;
import zenrivan.mb6.util.StreamUtils;
import zenrivan.mb6.util.UriFile;
import zenrivan.mb6.watchfaces.R;

/**
 * Implements OnUserEarnedRewardListener so the activity itself can receive reward callbacks.
 * showRewardedAd passes its own listener with the same body, so either path sets rewardEarned,
 * resets adAttempts to 1 and stores an open count of 1.
 */
public class WatchFaceActivity extends AppCompatActivity
    implements OnUserEarnedRewardListener {

    /**
     * Static, so it is shared by every instance of the activity. CommentsLoadTask clears and
     * refills it, and addCommentView and ReplyClickListener address entries by index into it, so
     * an index stays valid only until the next load.
     */
    public static ArrayList<Comment> comments = new ArrayList<>();
    /**
     * Static; set by the load callback in onCreate and set to null when loading fails. It is shown
     * after a completed Bluetooth transfer and before the companion-app instructions, each time
     * only if non-null.
     */
    public static InterstitialAd interstitialAd;

    /**
     * Service UUID used with notifyCharacteristicUuid and writeCharacteristicUuid when
     * bleCallback.b looks up the command, notify and chunk characteristics.
     */
    private static final UUID mainServiceUuid        = UUID.fromString("00001530-0000-3512-2118-0009af100700");
    /**
     * Service UUID paired with indicateCharacteristicUuid to find dataCharacteristic, which
     * receives the 10-byte packet that buildWatchfaceData sends for files beginning with
     * headerBytes.
     */
    private static final UUID fee0ServiceUuid        = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    /**
     * Replies on a characteristic with this UUID drive the transfer steps in the switch inside
     * connectToDevice's callback.
     */
    private static final UUID notifyCharacteristicUuid  = UUID.fromString("00001531-0000-3512-2118-0009af100700");
    /**
     * Looked up as chunkCharacteristic; sendFileChunks sends every file slice through it with
     * p.WITHOUT_RESPONSE.
     */
    private static final UUID writeCharacteristicUuid  = UUID.fromString("00001532-0000-3512-2118-0009af100700");
    public static final UUID indicateCharacteristicUuid = UUID.fromString("00000003-0000-3512-2118-0009af100700");
    /**
     * Compared against the first bytes of the downloaded file in buildWatchfaceData; only a match
     * triggers the extra 10-byte packet.
     */
    public static final byte[] headerBytes = {'U', 'I', 'H', 'H'};
    /**
     * Matched, ignoring case, against trimmed names stripped of non-printable characters in
     * scanConnectedDevices; only connected LE devices with this name are offered in the list.
     */
    private static String deviceNameFilter = "Mi Smart Band 6";

    /**
     * Same UUID value as fee0ServiceUuid. It is passed together with commandCharacteristicUuid to
     * G0 in bleCallback.b.
     */
    private static final UUID secondaryServiceUuid = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    /**
     * A reply on this UUID carries the battery value at index 1; it is the only point where
     * connectToDevice decides whether to start the transfer.
     */
    private static final UUID commandCharacteristicUuid = UUID.fromString("00000006-0000-3512-2118-0009af100700");

    MaterialRatingBar ratingBar;
    private RecyclerView deviceRecyclerView;
    /**
     * Created once by initBleManager with bleCallback. scanConnectedDevices, connectToDevice and
     * showError all call into it without a null check, so they may only run after initBleManager,
     * which WatchfaceDownloadTask.onPostExecute calls first.
     */
    private c.h.a.b_2 bleManager;
    /**
     * The scannedDevices entry chosen by position in connectToDevice; showError and the final
     * confirm step pass it to bleManager.z.
     */
    private c.h.a.d_2 connectedDevice;
    private BluetoothDevice bluetoothDevice;
    private DeviceAdapter deviceAdapter;
    /**
     * FileProvider URI of the patched download, set in WatchfaceDownloadTask.onPostExecute.
     * buildWatchfaceData opens the file through it, so it must be set before any connection
     * starts.
     */
    private Uri fileUri;
    /**
     * Device-list dialog built in WatchfaceDownloadTask.onPostExecute; bleCallback.g checks it for
     * null because devices can be reported before it exists.
     */
    private MaterialDialog scanDialog;
    /**
     * Reused for the connecting and searching spinners. Many methods call isShowing on it without
     * a null check, so it must be created before the first device callback or call to showError.
     */
    private ProgressDialog progressDialog;
    /**
     * Progress in per-mille: max 1000, advanced by each round in sendFileChunks and set to 1000
     * when the finish reply arrives.
     */
    private ProgressBar installProgressBar;
    private MaterialDialog installDialog;
    private TextView installStatusText;
    /**
     * Whole file read by buildWatchfaceData. sendFileChunks slices it, and the cmdEndData branch
     * treats null or empty as invalid data.
     */
    byte[] watchfaceData;
    /**
     * Header returned by buildWatchfaceData and written back right after the cmdStart reply.
     */
    byte[] payloadData;
    /**
     * Filled in bleCallback.b: writeCharacteristic carries the one-byte commands and the header,
     * chunkCharacteristic the file slices, dataCharacteristic the 10-byte packet. All stay null
     * until b has run for a device.
     */
    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGattCharacteristic dataCharacteristic;
    BluetoothGattCharacteristic notifyCharacteristic;
    BluetoothGattCharacteristic chunkCharacteristic;
    FrameLayout adContainer;
    private AdView adView;
    FrameLayout adPlaceholder;
    private RewardedAd rewardedAd;
    /**
     * True from the start of loadRewardedAd until either load callback runs; onCreate checks it so
     * a second load is not started while one is pending.
     */
    boolean rewardedAdLoading;
    private ProgressDialog adLoadingDialog;
    private MaterialDialog rewardDialog;

    String watchfaceId;
    boolean isMiFitInstalled;
    boolean isZeppInstalled;
    /**
     * Built in onCreate. Every server request takes its target from encryptor.b, so no task may
     * start before that line has run.
     */
    private k.a.a.b_2 encryptor;
    CollapsingToolbarLayout collapsingToolbar;
    PreferencesHelper preferencesHelper;
    me.gujun.android.taggroup.TagGroup tagGroup;
    /**
     * Last successfully fetched comment array. CommentsLoadTask returns it when offline or on any
     * failure, so it stays null until one fetch succeeds.
     */
    JSONArray cachedComments = null;
    boolean loading = false;
    private FirebaseAnalytics analytics;
    private StorageAccess storageHelper;
    /**
     * Signed value from byte 1 of the battery reply; below 20 the transfer is refused.
     */
    private int batteryLevel;
    public EditText commentInput;
    /**
     * Slice length taken from p0 in callback i of connectToDevice. It stays 0 until then, and
     * sendFileChunks substitutes 10 in that case.
     */
    private int chunkSize;
    FloatingActionButton fab;
    ImageButton ratingButton;
    private List<c.h.a.d_2> scannedDevices = new ArrayList<>();
    /**
     * -1 until the cmdStart reply supplies bytes 4 and 5. buildWatchfaceData packs it into the
     * header and sendFileChunks caps each round at it.
     */
    private int mtuSize = -1;
    /**
     * Each of these bytes is sent as the only or first byte of a command and compared with byte 1
     * of replies whose byte 0 is 0x10.
     */
    private final byte cmdStart = (byte) 0xd0;
    private final byte cmdRequestLength = (byte) 0xd2;
    private final byte cmdSendData = (byte) 0xd3;
    private final byte cmdEndData = (byte) 0xd4;
    private final byte cmdFinishData = (byte) 0xd5;
    private final byte cmdConfirm = (byte) 0xd6;
    /**
     * Reset by showRewardDialog and set by either reward listener; the dismiss callback in
     * showRewardedAd closes the activity while it is still false.
     */
    private boolean rewardEarned = false;
    /**
     * Mirrors the stored open count: onCreate increments it and writes it back, and the reward
     * handlers reset it to 1.
     */
    int adAttempts = 0;

    /**
     * Main-thread handler used for the 750 ms delay before the transfer starts.
     */
    private final Handler handler = new Handler();
    SessionStore sessionStore = new SessionStore();
    /**
     * Tags from the WATCHFACE_TAGS extra, joined with the same "_|_" separator that TagSendTask
     * uses when sending.
     */
    String tagsText = "";

    /**
     * Inflates one comment row for comments.get(position) and appends it to
     * commenti_layout_editor. answer picks the reply layout, which is how CommentsLoadTask
     * distinguishes replies from top-level comments.
     */
    private void addCommentView(int position, boolean answer) {

        String traduci_txt = "https://translate.google.com/#view=home&op=translate&sl=auto&tl=" + Locale.getDefault().getLanguage() + "&text=" ;

        String author = comments.get(position).getHeader();
        String txt = comments.get(position).getText();
        // Author and text are HTML-escaped before Html.fromHtml, so only the <b> and <br/> added
        // here are interpreted; a comment reading 1<2 becomes 1&lt;2 and is displayed as 1<2
        // instead of being parsed as a tag.
        String txt_autore = "<b>" + TextUtils.htmlEncode(author) + "</b><br/>";
        String commento = txt_autore + TextUtils.htmlEncode(txt);

        LinearLayout commenti = findViewById(R.id.commenti_layout_editor);

        LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View riga_commento = null;
        if (!answer) {
            riga_commento = inflater.inflate(R.layout.riga_commento, null);
        }else {
            riga_commento = inflater.inflate(R.layout.riga_risposta_commento, null);
        }

        final TextView text_commento = riga_commento.findViewById(R.id.testo_commento);
        text_commento.setText(commento);

        text_commento.setTextColor(Color.BLACK);
        // Html.fromHtml replaces the plain text set on the line above, so the row ends with the
        // bold author line followed by the comment.
        text_commento.setText(Html.fromHtml(commento));

        ImageButton traduci = riga_commento.findViewById(R.id.btn_traduci);
        traduci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw comment text is appended after the prefix built from the current
                // locale's language, and the result is opened through ACTION_VIEW in whatever app
                // handles it.
                String traduci_wf = traduci_txt + txt;
                Uri uri = Uri.parse(traduci_wf);
                Intent localBrowser = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(localBrowser);
            }
        });

        ImageButton rispondi = riga_commento.findViewById(R.id.btn_rispondi);
        // ReplyClickListener receives the text and the index, so a reply can refer back to this
        // comment.
        rispondi.setOnClickListener(new ReplyClickListener(this, txt, position));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 5 at the sides and 25 above and below each row.
        layoutParams.setMargins(5, 25, 5, 25);
        commenti.addView(riga_commento, layoutParams);

    }

    /**
     * Colors are applied only from Lollipop on; older versions keep the layout's own colors. Both
     * values come from intent extras read in onCreate.
     */
    private void applyStatusBarColors(int contentScrim, int statusBarScrim) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            collapsingToolbar.setBackgroundColor(contentScrim);
            collapsingToolbar.setStatusBarScrimColor(statusBarScrim);
            collapsingToolbar.setContentScrimColor(contentScrim);
        }
    }

    /**
     * Connects to scannedDevices.get(position) through bleManager.C and handles the replies in the
     * anonymous callback: the battery reply starts the transfer, and replies on
     * notifyCharacteristicUuid step through header, data rounds, finish and confirm until the band
     * is released.
     */
    private void connectToDevice(int position) {
        // A new spinner replaces any earlier progressDialog; the callbacks below test and dismiss
        // this instance.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.connessione_in_corso));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (progressDialog.isShowing()) {
            progressDialog.setMessage(getResources().getString(R.string.connessione_in_corso));
        }
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
        }

        // position comes from the adapter built over this same list in showDeviceDialog, so it
        // indexes the entry the user tapped.
        connectedDevice = scannedDevices.get(position);

        bleManager.C(connectedDevice, new c.h.a.e_2() {
            @Override
            public void a(c.h.a.d_2 bluetoothDevice) {
                super.a(bluetoothDevice);
            }

            @Override
            public void b(c.h.a.d_2 bluetoothDevice) {
                super.b(bluetoothDevice);
            }

            @Override
            public void c(c.h.a.d_2 bluetoothDevice) {
                super.c(bluetoothDevice);
            }

            @Override
            public void d(c.h.a.d_2 bluetoothDevice) {
                super.d(bluetoothDevice);
            }

            @Override
            public void e(c.h.a.d_2 device, byte[] data, BluetoothGattCharacteristic characteristic, c.h.a.h_2 status) {

                super.e(device, data, characteristic, status);

                // Dispatch is by characteristic UUID; a reply on any other UUID is ignored.
                if (characteristic != null) {
                    if (characteristic.getUuid() != null) {

                        if (characteristic.getUuid().equals(commandCharacteristicUuid)) {
                            batteryLevel = data[1];

                            // Below 20 the transfer never starts: OK passes the device to
                            // bleManager.z and closes the activity.
                            if (batteryLevel < 20) {
                                new MaterialDialog.Builder(WatchFaceActivity.this)
                                        .title(R.string.app_name)
                                        .content(getResources().getString(R.string.livello_batteria))
                                        .positiveText(R.string.ok)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                bleManager.z(device);
                                                finish();
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            } else {

                                // After 750 ms the spinner is swapped for the install dialog and
                                // the single byte cmdStart is written; the answer arrives on
                                // notifyCharacteristicUuid and enters the switch below.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The install dialog is built only while the spinner is
                                        // still showing; the cmdStart write below happens either
                                        // way.
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                            installDialog =
                                                    new MaterialDialog.Builder(WatchFaceActivity.this)
                                                            .customView(R.layout.installazione, true)
                                                            .title("")
                                                            .cancelable(false)
                                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                                @Override
                                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                                }
                                                            })
                                                            .show();
                                            View view = installDialog.getCustomView();
                                            installProgressBar = view.findViewById(R.id.progressBarInstallazione);
                                            installProgressBar.setProgress(0);
                                            // Max 1000 makes the bar per-mille, matching the
                                            // (bytes * 1000) / length step in sendFileChunks.
                                            installProgressBar.setMax(1000);
                                            installProgressBar.setIndeterminate(false);
                                            installStatusText = view.findViewById(R.id.avanzamento);
                                        }
                                        byte[] request_transfer = {cmdStart};
                                        device.S0(writeCharacteristic, request_transfer, p.WITH_RESPONSE);
                                    }
                                }, 750);
                            }
                        }
                        if (characteristic.getUuid().equals(notifyCharacteristicUuid)) {

                            // Replies are expected to be 3, 6 or 11 bytes long; any other length
                            // is reported through showError.
                            if (data.length != 3 && data.length != 6 && data.length != 11) {
                                showError("Err:generic");
                            }

                            boolean is_data_valid = false;
                            // A reply counts as valid when byte 2 equals 1, or when it is the
                            // 6-byte cmdEndData reply, because there bytes 2 to 5 hold a file
                            // offset rather than a status.
                            if (data[2] == 1 || (data[1] == cmdEndData && data.length == 6)) {
                                is_data_valid = true;
                            }

                            // Byte 0 must be 0x10 and byte 1 names the command being answered. The
                            // chain runs: cmdStart, header, cmdRequestLength, {cmdSendData, 1},
                            // rounds of chunks answered by cmdEndData offsets, cmdFinishData,
                            // cmdConfirm.
                            if (data[0] == 0x10 && is_data_valid) {

                                switch (data[1]) {
                                    // Last step: the band is released, both dialogs close, a toast
                                    // shows, and the interstitial runs if one was loaded.
                                    case cmdConfirm:
                                        bleManager.z(connectedDevice);
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        if (installDialog != null && installDialog.isShowing()) {
                                            installDialog.dismiss();
                                        }
                                        Toast.makeText(getApplicationContext(), "\uD83C\uDF89 \uD83C\uDF89  \uD83C\uDF89  \uD83C\uDF89", Toast.LENGTH_LONG).show();

                                        if (interstitialAd != null) {
                                            interstitialAd.show(WatchFaceActivity.this);
                                        }

                                        break;
                                    case cmdStart:
                                        // Little-endian 16-bit value from bytes 4 and 5; 0xF4 and
                                        // 0x00 give 244. It must be set before buildWatchfaceData,
                                        // which packs mtuSize into the header.
                                        mtuSize = ((data[4] & 0xff) | ((data[5] & 0xff) << 8));
                                        // buildWatchfaceData also fills watchfaceData as a side
                                        // effect, which the title line below reads for the size.
                                        payloadData = buildWatchfaceData(device);
                                        installDialog.setTitle(getResources().getString(R.string.scrittura) + " (" + formatFileSize(watchfaceData.length) + ")");
                                        device.S0(writeCharacteristic, payloadData, p.WITH_RESPONSE);
                                        break;
                                    case cmdRequestLength:
                                        // Answer to the header: {cmdSendData, 1} is written, and
                                        // the cmdSendData reply to it starts chunking from offset
                                        // 0.
                                        byte[] payload5 = {cmdSendData, 1};
                                        device.S0(writeCharacteristic, payload5, p.WITH_RESPONSE);
                                        break;
                                    case cmdFinishData:
                                        // Every byte has been acknowledged, so the bar is set to
                                        // 1000 whatever the rounds added up to.
                                        installProgressBar.setProgress(1000);
                                        byte[] payload3 = {cmdConfirm};
                                        device.S0(writeCharacteristic, payload3, p.WITH_RESPONSE);
                                        break;
                                    case cmdSendData:
                                        // First round of chunks, starting at offset 0.
                                        sendFileChunks(device, watchfaceData, 0);
                                        break;
                                    case cmdEndData:
                                        if (watchfaceData == null || watchfaceData.length == 0) {
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            if (installDialog != null && installDialog.isShowing()) {
                                                installDialog.dismiss();
                                            }
                                            showError("Err:invalid watchface/data");
                                        } else {
                                            // Bytes 2 to 5 form a little-endian offset; 0xF4 0x00
                                            // 0x00 0x00 makes the next round start at byte 244.
                                            // Once the offset reaches the file length,
                                            // sendFileChunks writes cmdFinishData instead of data.
                                            int progress = ((data[2] & 0xff)) | ((data[3] & 0xff) << 8) | ((data[4] & 0xff) << 16) | ((data[5] & 0xff) << 24);
                                            sendFileChunks(device, watchfaceData, progress);
                                        }
                                        break;
                                    // Any other command byte ends the session with an error.
                                    default:
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        if (installDialog != null && installDialog.isShowing()) {
                                            installDialog.dismiss();
                                        }
                                        showError("Err:invalid watchface/data");
                                        break;
                                }
                            } else {
                                // Replies failing the 0x10 or validity test also end the session.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (installDialog != null && installDialog.isShowing()) {
                                    installDialog.dismiss();
                                }
                                showError("Err:invalid watchface/data");
                            }
                        }
                    }
                }
            }

            @Override
            public void f(c.h.a.d_2 bluetoothDevice, byte[] value, BluetoothGattCharacteristic characteristic, c.h.a.h_2 status) {
                super.f(bluetoothDevice, value, characteristic, status);
            }

            @Override
            public void g(c.h.a.d_2 bluetoothDevice, byte[] value, BluetoothGattDescriptor descriptor, c.h.a.h_2 status) {
                super.g(bluetoothDevice, value, descriptor, status);
            }

            @Override
            public void h(c.h.a.d_2 bluetoothDevice, byte[] value, BluetoothGattDescriptor descriptor, c.h.a.h_2 status) {
                super.h(bluetoothDevice, value, descriptor, status);
            }

            @Override
            public void i(c.h.a.d_2 bluetoothDevice, int mtu, c.h.a.h_2 status) {
                // Only stores the value p0 returns for p.WITHOUT_RESPONSE; the mtu argument is not
                // read, so chunkSize and mtuSize come from different sources.
                chunkSize = bluetoothDevice.p0(p.WITHOUT_RESPONSE);
            }

            @Override
            public void j(c.h.a.d_2 bluetoothDevice, BluetoothGattCharacteristic characteristic, c.h.a.h_2 status) {
                super.j(bluetoothDevice, characteristic, status);
            }
        });
    }


    /**
     * Only delegates to scanConnectedDevices, which rebuilds scannedDevices synchronously from
     * devices already connected.
     */
    private void restartScan() {
        scanConnectedDevices();
    }

    /**
     * Returns true at once when BLUETOOTH_CONNECT and BLUETOOTH_SCAN are both granted. Otherwise
     * it shows a dialog whose OK starts the request through c.d.a.b_2, and returns grant[0]; the
     * one-element array lets the anonymous callback write a value, since captured locals must be
     * effectively final.
     */
    private boolean checkBluetoothPermissions() {
        final boolean[] grant = {false};
        boolean isConnectionGranted = (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED);
        boolean isScanGranted = (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED);

        if (isConnectionGranted && isScanGranted) {
            return true;
        }

        new MaterialDialog.Builder(this)
                .title(R.string.grant_permissions)
                .content(R.string.connection_message)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        c.d.a.b_2.f(WatchFaceActivity.this).e(Manifest.permission.BLUETOOTH_CONNECT,
                                Manifest.permission.BLUETOOTH_SCAN)
                                .g(true, null)
                                .k(new c.d.a.d_2.a_2() {
                                    @Override
                                    public void a(boolean allGranted, List<c.d.a.e.a_2> list) {
                                        if (allGranted) {
                                            grant[0] = true;
                                        } else {
                                            // On denial a toast asks the user to grant from
                                            // settings, and c.d.a.b_2.d is called with the
                                            // activity.
                                            Toast.makeText(WatchFaceActivity.this, getResources()
                                                    .getString(R.string.tips_go_setting_to_grant_location), Toast.LENGTH_LONG).show();
                                            c.d.a.b_2.d(WatchFaceActivity.this);
                                        }
                                    }
                                });
                    }
                })
                .icon(getResources().getDrawable(R.drawable.connessione))
                .show();

        return grant[0];
    }

    /**
     * Each listed character in carats turns on one of fifteen label views; other characters are
     * ignored, and null or empty leaves every label as the layout set it. For "BA2" only the
     * digitale, analogico and ore24h labels show. Order and repeats do not matter, since every
     * check uses contains.
     */
    private void showFeatureLabels(String carats) {
        if (carats != null && !carats.equals("")) {

            TextView carattTV_1 = findViewById(R.id.carat_1);
            TextView carattTV_2 = findViewById(R.id.carat_2);
            TextView carattTV_3 = findViewById(R.id.carat_3);
            TextView carattTV_4 = findViewById(R.id.carat_4);
            TextView carattTV_5 = findViewById(R.id.carat_5);
            TextView carattTV_6 = findViewById(R.id.carat_6);
            TextView carattTV_7 = findViewById(R.id.carat_7);
            TextView carattTV_8 = findViewById(R.id.carat_8);
            TextView carattTV_9 = findViewById(R.id.carat_9);
            TextView carattTV_10 = findViewById(R.id.carat_10);
            TextView carattTV_11 = findViewById(R.id.carat_11);
            TextView carattTV_12 = findViewById(R.id.carat_12);
            TextView carattTV_13 = findViewById(R.id.carat_13);
            TextView carattTV_14 = findViewById(R.id.carat_14);
            TextView carattTV_15 = findViewById(R.id.carat_15);

            if (carats.contains("B")) {
                carattTV_1.setText(" " + getString(R.string.digitale));
                carattTV_1.setVisibility(View.VISIBLE);
            }
            if (carats.contains("A")) {
                carattTV_2.setText(" " + getString(R.string.analogico));
                carattTV_2.setVisibility(View.VISIBLE);
            }
            if (carats.contains("1")) {
                carattTV_3.setText(" " + getString(R.string.ore12h));
                carattTV_3.setVisibility(View.VISIBLE);
            }
            if (carats.contains("2")) {
                carattTV_4.setText(" " + getString(R.string.ore24h));
                carattTV_4.setVisibility(View.VISIBLE);
            }
            if (carats.contains("C")) {
                carattTV_5.setText(" " + getString(R.string.secondi));
                carattTV_5.setVisibility(View.VISIBLE);
            }
            if (carats.contains("G")) {
                carattTV_6.setText(" " + getString(R.string.data));
                carattTV_6.setVisibility(View.VISIBLE);
            }
            if (carats.contains("F")) {
                carattTV_7.setText(" " + getString(R.string.giorno));
                carattTV_7.setVisibility(View.VISIBLE);
            }
            if (carats.contains("E")) {
                carattTV_8.setText(" " + getString(R.string.distanza));
                carattTV_8.setVisibility(View.VISIBLE);
            }

            if (carats.contains("H")) {
                carattTV_9.setText(" " + getString(R.string.passi));
                carattTV_9.setVisibility(View.VISIBLE);
            }
            if (carats.contains("J")) {
                carattTV_10.setText(" " + getString(R.string.cardio));
                carattTV_10.setVisibility(View.VISIBLE);
            }
            if (carats.contains("D")) {
                carattTV_11.setText(" " + getString(R.string.calorie));
                carattTV_11.setVisibility(View.VISIBLE);
            }
            if (carats.contains("N")) {
                carattTV_12.setText(" " + getString(R.string.temperaturaCorrente));
                carattTV_12.setVisibility(View.VISIBLE);
            }
            if (carats.contains("M")) {
                carattTV_13.setText(" " + getString(R.string.temperaturaGiornaliera));
                carattTV_13.setVisibility(View.VISIBLE);
            }
            if (carats.contains("T")) {
                carattTV_14.setText(" " + getString(R.string.batteria));
                carattTV_14.setVisibility(View.VISIBLE);
            }
            if (carats.contains("Z")) {
                carattTV_15.setText(" " + getString(R.string.animazione));
                carattTV_15.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Converts the container width from pixels to density-independent units for the adaptive
     * banner: 1080 px at density 2.625 gives 411. If the container has not been laid out yet and
     * reports width 0, the full screen width is used instead.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    // CRC-16/CCITT with initial value 0xFFFF
    public static int crc16(byte[] bytes) {
        // Per byte the register's two bytes are swapped, the input byte is XORed in, then three
        // shift-and-XOR steps run, each masked to 16 bits. An empty array returns the initial
        // 65535. buildWatchfaceData stores the result in checksum.
        int crc = 65535;
        for (byte b : bytes) {
            crc = ((crc << 8) | (crc >>> 8)) & 0xffff;
            crc ^= (b & 0xff);
            crc ^= ((crc & 0xff) >> 4);
            crc ^= (crc << 12) & 0xffff;
            crc ^= ((crc & 0xff) << 5) & 0xffff;
        }
        return crc & 0xffff;
    }


    /**
     * The unsigned 32-bit value from CRC32 is narrowed to int, so values above 0x7FFFFFFF come out
     * negative; intToBytes still yields the same four bytes, which is all buildWatchfaceData
     * needs.
     */
    public static int crc32(byte[] bytes) {
        CRC32 crc32 = new CRC32();
        crc32.update(bytes);
        return (int) crc32.getValue();
    }

    /**
     * Chooses the unit from the logarithm base 1024: 1536 gives log10(1536) / log10(1024) = 1.06,
     * so unit 1, and 1536 / 1024 = 1.5 prints as "1.5 KB". Zero and negative sizes return "0" with
     * no unit; the units array covers sizes below 1024^5.
     */
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = (int) (Math.log10(size) / Math.log10(1024d));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024d, unit)) + " " + units[unit];
    }

    /**
     * Each pair of hex characters becomes one byte, high nibble first: "1A2F" gives {0x1A, 0x2F}.
     * The string must have even length and contain only hex digits; Character.digit returns -1 for
     * any other character, which changes that byte instead of raising an error.
     */
    public static byte[] hexToBytes(String hex) {
        int length = hex.length();
        byte[] bytes = new byte[(length / 2)];
        for (int i = 0; i <= length - 1; i += 2) {
            bytes[i/2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return bytes;
    }

    /**
     * Creates bleManager only once, so later downloads in the same activity reuse it and its
     * callback. bleCallback is declared further down, but as an instance field initializer it is
     * assigned before any method of the activity can run.
     */
    private void initBleManager() {
        if (bleManager == null) {
            bleManager = new c.h.a.b_2(this, bleCallback, new Handler());
        }
    }

    /**
     * Sends one round starting at offset sent: at most mtuSize bytes, cut into chunkSize slices
     * plus one shorter tail, then advances the progress bar. With nothing left it writes
     * cmdFinishData instead. For a 1000-byte file, sent 0, mtuSize 244 and chunkSize 20, the round
     * is 12 slices of 20 and one of 4; the next round starts at the offset in the following
     * cmdEndData reply.
     */
    private void sendFileChunks(c.h.a.d_2 deviceApp, byte[] data, int sent) {
        int length = data.length;
        int remaining = length - sent;

        if (chunkSize == 0) {
            chunkSize = 10;
        }

        // The round is the smaller of mtuSize and what is left, so the last round never reads past
        // the end of data.
        int mtu = mtuSize < remaining ? mtuSize : remaining;
        int chunks = mtu / chunkSize;

        // remaining of zero or less means every byte went out, so the finish command replaces the
        // data.
        if (remaining <= 0) {
            byte[] payload = {cmdFinishData};
            deviceApp.S0(this.writeCharacteristic, payload, p.WITH_RESPONSE);
        } else {
            int sentChunks = 0;
            int bytesSent = 0;
            for (int i = 0; i < chunks; i++) {
                int index = sent + (i * chunkSize);
                byte[] slice = Arrays.copyOfRange(data, index, index + chunkSize);
                deviceApp.S0(this.chunkCharacteristic, slice, p.WITHOUT_RESPONSE);
                bytesSent += slice.length;
                sentChunks += chunkSize;
            }

            // Covers the part of the round that is not a whole multiple of chunkSize; in the
            // example 244 - 240 = 4 bytes starting at offset 240.
            if (sentChunks < mtu) {
                int diff = mtu - sentChunks;
                int index = sent + (chunks * chunkSize);
                int end = index + diff;
                byte[] slice = Arrays.copyOfRange(data, index, end);
                deviceApp.S0(this.chunkCharacteristic, slice, p.WITHOUT_RESPONSE);
                bytesSent += slice.length;
            }
            int percent = installProgressBar.getProgress();
            // The division is done in int before conversion to float, so each round adds whole
            // per-mille: 244 * 1000 / 1000 = 244.
            float perc = (bytesSent * 1000) / length;
            percent += Math.round(perc);
            // percent / 10 is integer division, so 244 per-mille is shown as "24%"; the bar itself
            // keeps the per-mille value.
            double value_out = (percent / 10);
            installStatusText.setText(String.format("%.0f", value_out) + "%");
            installProgressBar.setProgress(installProgressBar.getProgress() + Math.round(perc));
        }
    }

    /**
     * Same effect as the listener passed in showRewardedAd: the open counter restarts at 1, so the
     * reward dialog returns only after the count climbs to 15 again.
     */
    @Override
    public void onUserEarnedReward(RewardItem reward) {
        Log.i("XXX_REWARD", "onUserEarnedReward");
        rewardEarned = true;
        adAttempts = 1;
        preferencesHelper.setOpenCount(this, 1);
    }

    /**
     * Sends the text in commentInput for one watch face and maps the outcome to "OK" or "KO";
     * callers pass the watch face id as strings[0] and the parent comment id as strings[1].
     */
    class CommentSendTask
            extends AsyncTask<String, String, String> {

        private ProgressDialog dialog;

        public CommentSendTask(Activity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected String doInBackground(String... strings) {

            // The text is read when the background work starts, after onPreExecute has shown the
            // progress dialog.
            String commentoInserito = commentInput.getText().toString();

            h.q formBody = new h.q.a_2()
                    .a("oper", "invioCommentoNuovaGestioneMB6")
                    .a("id_watchface", strings[0])
                    .a("commento", commentoInserito)
                    .a("id_commento_padre", strings[1])
                    .b();
            w client = new w();

            // The request target is whatever encryptor.b returns for the princ1 string resource,
            // the same for every server call in this activity.
            z request = new z.a_2()
                    .g(encryptor.b(getString(R.string.princ1)))
                    .e(formBody)
                    .a();

            h.b0 response = null;
            try {
                response = client.t(request).j();
            } catch (IOException e) {
                Log.e("XXXXXXX", "errore invio tags");
            }
            // When the call throws, response stays null and the result is "KO".
            if (response == null) {
                return "KO";
            }

            JSONObject serverResponse = null;
            try {
                serverResponse = new JSONObject(response.e().u0());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (serverResponse == null) {
                return "KO";
            } else {
                boolean error = false;
                try {
                    error = serverResponse.getBoolean("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "KO";
                }
                // "OK" needs a parsable JSON body whose error field is false; a missing error
                // field or an unreadable body gives "KO".
                return (error) ? "KO" : "OK";
            }

        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Only success clears the input; on failure the text stays so the user can send it
            // again.
            if ((result != null) && (result.equals("OK"))) {
                ToastCompat.makeText(getApplicationContext(), R.string.commentoInviatoCorrettamente, Toast.LENGTH_LONG).show();
                commentInput.setText("");
            } else {
                ToastCompat.makeText(getApplicationContext(), R.string.errore_connessione, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.invioCommentoInCorso));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Sends every tag currently in tagGroup for the watch face id in strings[0], joined with
     * "_|_": tags sport and dark become "sport_|_dark". Result handling matches CommentSendTask.
     */
    class TagSendTask
            extends AsyncTask<String, String, String> {

        private ProgressDialog dialog;

        public TagSendTask(Activity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected String doInBackground(String... strings) {

            String tags = TextUtils.join("_|_", tagGroup.getTags());
            h.q formBody = new h.q.a_2()
                    .a("oper", "invioTagMB6")
                    .a("id_watchface", strings[0])
                    .a("tags", tags)
                    .b();
            w client = new w();

            z request = new z.a_2()
                    .g(encryptor.b(getString(R.string.princ1)))
                    .e(formBody)
                    .a();

            h.b0 response = null;
            try {
                response = client.t(request).j();
            } catch (IOException e) {
                Log.e("XXXXXXX", "errore invio tags");
            }
            if (response == null) {
                return "KO";
            }

            JSONObject serverResponse = null;
            try {
                serverResponse = new JSONObject(response.e().u0());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (serverResponse == null) {
                return "KO";
            } else {
                boolean error = false;
                try {
                    error = serverResponse.getBoolean("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "KO";
                }
                return (error) ? "KO" : "OK";
            }

        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if ((result != null) && (result.equals("OK"))) {
                ToastCompat.makeText(getApplicationContext(), R.string.tagInviatiCorrettamente, Toast.LENGTH_LONG).show();
                // On success the entered tags are removed from the editor, so a second tap cannot
                // send them again.
                tagGroup.removeAllViews();
            } else {
                ToastCompat.makeText(getApplicationContext(), R.string.errore_connessione, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.invioTagInCorso));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }


    /**
     * Fetches the comment list for watchfaceId and draws it as threads. Every failure path,
     * including being offline, falls back to cachedComments.
     */
    private class CommentsLoadTask
            extends AsyncTask<String, Void, JSONArray> {

        private ProgressDialog dialog;

        public CommentsLoadTask(WatchFaceActivity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected JSONArray doInBackground(String... strings) {

            NetworkChecker hasInternet = new NetworkChecker(WatchFaceActivity.this);
            if (!hasInternet.isOnline()) {
                // Offline before any successful fetch this returns null, and onPostExecute then
                // draws nothing.
                return cachedComments;
            } else {
                h.q formBody = new h.q.a_2()
                        .a("oper", "getCommentiMB6")
                        .a("id_watchface", watchfaceId)
                        .b();

                // Unlike the other tasks, the client here is built through r() with two 20000 ms
                // TimeUnit values.
                w client = new w()
                        .r()
                        .b(20000, TimeUnit.MILLISECONDS)
                        .c(20000, TimeUnit.MILLISECONDS)
                        .a();
                z request = new z.a_2()
                        .g(encryptor.b(getString(R.string.princ1)))
                        .e(formBody)
                        .a();

                h.b0 response = null;
                try {
                    response = client.t(request).j();
                } catch (IOException e) {
                    Log.e("XXXXXXX", "errore get wfs");
                    return cachedComments;
                }
                JSONObject serverResponse = null;
                try {
                    serverResponse = new JSONObject(response.e().u0());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return cachedComments;
                } catch (IOException e) {
                    e.printStackTrace();
                    return cachedComments;
                }

                try {
                    // When error is true, cachedComments keeps its previous value rather than
                    // being cleared.
                    if (!serverResponse.getBoolean("error")) {
                        cachedComments = serverResponse.getJSONArray("commenti");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return cachedComments;
                }
            }

            return cachedComments;

        }

        @Override
        protected void onPostExecute(JSONArray result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result != null) {
                // The shared static list is rebuilt from scratch; an entry with a missing or
                // mistyped field is skipped and the rest still load.
                comments.clear();
                for (int i = 0; i < result.length(); i++) {

                    try {
                        JSONObject output = result.getJSONObject(i);
                        int commentId = output.getInt("id_messaggio");
                        String commentWid = output.getString("id_watchface");
                        String commentText = output.getString("commento");
                        int commentParent = output.getInt("id_commento_padre");
                        String date = output.getString("data_ins");

                        comments.add(new Comment(commentId, commentWid, commentText, date, commentParent, false));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Threads are drawn one level deep: each top-level comment (parent 0) is followed
                // by its direct replies in list order. For ids 1 (parent 0), 2 (parent 1) and 3
                // (parent 0) the rows are 1, reply 2, then 3. A reply whose parent is itself a
                // reply, or absent, is never drawn.
                for (int i = 0; i < comments.size(); i++) {
                    if (comments.get(i).getParentId() == 0) {
                        addCommentView(i, false);
                        for (int x = 0; x < comments.size(); x++) {
                            if (comments.get(x).getParentId() == comments.get(i).getId()) {
                                addCommentView(x, true);
                            }
                        }
                    }
                }

            }
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.leggoTxtWF));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * SERIAL_EXECUTOR queues this task behind any other task on that executor instead of running
     * it in parallel.
     */
    private void loadComments() {
        new CommentsLoadTask(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Builds the banner with the size from createAdSize, so it must run after adContainer is laid
     * out; onCreate posts it to the container for that reason. The container is emptied first so
     * it holds only one banner, and the listener only logs success and failure.
     */
    private void loadBannerAd() {

        adView = new AdView(this);

        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);

        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("OK", "fallito");
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                Log.d("OK", "caricato");
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    /**
     * Releases connectedDevice through bleManager.z, closes both progress dialogs and shows the
     * message; OK closes the activity, so every error ends the install session. bleManager and
     * progressDialog must already exist.
     */
    private void showError(String message) {
        bleManager.z(connectedDevice);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
        }

        new MaterialDialog
                .Builder(this)
                .title(R.string.errore_connessione)
                .content(message)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .icon(getResources().getDrawable(R.drawable.errore))
                .show();
    }

    /**
     * Shows the offer with its positive button disabled and a loading spinner on top.
     * loadRewardedAd's success callback enables the button and removes the spinner; its failure
     * callback only removes the spinner, leaving the decline choice. Declining closes the
     * activity.
     */
    private void showRewardDialog() {
        rewardEarned = false;
        rewardDialog = new MaterialDialog.Builder(this)
                .title(R.string.attenzione)
                .content(R.string.visualizzazioni_terminate)
                .positiveText(R.string.video_starting_in)
                .negativeText(R.string.no_thanks)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        showRewardedAd();
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();

        adLoadingDialog = new ProgressDialog(this);
        adLoadingDialog.setMessage(getResources().getString(R.string.load));
        adLoadingDialog.setCancelable(false);
        adLoadingDialog.show();

        rewardDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
    }

    /**
     * Binds scannedDevices to the list inside dialogView and routes taps to connectToDevice. It is
     * called again whenever the list changes, each time replacing the adapter.
     */
    private void showDeviceDialog(View dialogView) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
        }

        // Maps the row layout to its name and address view ids for DeviceAdapter.
        SparseArray<int[]> testo = new SparseArray<>();
        testo.put(R.layout.item_rv_scan_devices, new int[]{R.id.tv_name, R.id.tv_address});

        deviceAdapter = new DeviceAdapter(this, scannedDevices, testo);
        deviceRecyclerView = (RecyclerView) dialogView.findViewById(R.id.rvListaBand);
        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        deviceRecyclerView.setAdapter(deviceAdapter);

        deviceRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 3 px of space above every row.
                outRect.top = 3;
            }
        });

        deviceAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

                // The list dialog closes before connecting so it does not cover the connecting
                // spinner.
                if (scanDialog.isShowing()) {
                    scanDialog.dismiss();
                }
                connectToDevice(position);
            }
        });

        // With no devices the empty message shows and the button is relabelled with apriAMAZFIT;
        // with devices both are hidden.
        if (scannedDevices.size() == 0) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (installDialog != null && installDialog.isShowing()) {
                installDialog.dismiss();
            }
            dialogView.findViewById(R.id.tv_nessuna_band).setVisibility(View.VISIBLE);
            Button mifit = dialogView.findViewById(R.id.btn_mifit);
            TextView no_device = dialogView.findViewById(R.id.tv_nessuna_band);

            mifit.setText(getResources().getString(R.string.apriAMAZFIT));
            no_device.setText(String.format(getResources().getString(R.string.non_connesso), "Zepp Life / Mi Fitness"));
        } else {
            dialogView.findViewById(R.id.tv_nessuna_band).setVisibility(View.GONE);
            dialogView.findViewById(R.id.btn_mifit).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no ad is loaded. On dismissal the used ad is dropped and a new load
     * starts, and the activity closes unless the reward was earned; a failure to show only drops
     * the ad.
     */
    private void showRewardedAd() {
        if (rewardedAd == null) {
            return;
        }

        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedAd = null;
                loadRewardedAd();
                if (!rewardEarned) {
                    finish();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                rewardedAd = null;
            }
        });
        rewardedAd.show(WatchFaceActivity.this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                rewardEarned = true;
                adAttempts = 1;
                preferencesHelper.setOpenCount(WatchFaceActivity.this, 1);
            }
        });
    }

    /**
     * Forwards a picked location to storageHelper only when its path ends with "data"; any other
     * pick shows a toast and nothing is stored. A null resultData does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (resultData != null) {
            String file = resultData.getData().getPath();
            if (file.endsWith("data")) {

                storageHelper.handleActivityResult(requestCode, resultCode, resultData);

            } else {
                ToastCompat.makeText(getApplicationContext(), "\uD83D\uDE2D\uD83D\uDE2D\uD83D\uDE2D\uD83D\uDE2D\uD83D\uDE2D\uD83D\uDE2D\uD83D\uDE2D", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true only when ACCESS_FINE_LOCATION is already granted; otherwise it shows a request
     * dialog and returns false without waiting. Only a denial is acted on, with a toast and a call
     * to c.d.a.b_2.d, and onCreate ignores the return value.
     */
    boolean checkLocationPermission() {
        int isGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (isGranted == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        new MaterialDialog.Builder(this)
                .title(R.string.grant_permissions)
                .content(R.string.location_message)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        c.d.a.b_2.f(WatchFaceActivity.this).e(Manifest.permission.ACCESS_FINE_LOCATION)
                                .g(true, null)
                                .k(new c.d.a.d_2.a_2() {
                                    @Override
                                    public void a(boolean allGranted, List<c.d.a.e.a_2> list) {
                                        if (!allGranted) {
                                            Toast.makeText(WatchFaceActivity.this, getResources().getString(R.string.tips_go_setting_to_grant_location), Toast.LENGTH_LONG).show();
                                            c.d.a.b_2.d(WatchFaceActivity.this);
                                        }
                                    }
                                });
                    }
                })
                .icon(getResources().getDrawable(R.drawable.bluetooth))
                .show();

        return false;
    }


    /**
     * Reads the watch face from intent extras and builds the detail screen. WATCHFACE_URL and
     * WATCHFACE_NAZIONE must be present, since both are dereferenced without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferencesHelper = new PreferencesHelper();

        // Prompts depend on the stored device type: Bluetooth mode asks for location, and from API
        // level S also for the Bluetooth connect and scan permissions.
        if (preferencesHelper.getDeviceType(this) == PreferencesHelper.DEVICE_BLUETOOTH) {
            checkLocationPermission();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (preferencesHelper.getDeviceType(this) == PreferencesHelper.DEVICE_BLUETOOTH) {
                checkBluetoothPermissions();
            }
        }

        // Companion mode on Android 11 and later needs folder access through StorageAccess before
        // files can be copied; the dialog's OK starts that request, and onActivityResult forwards
        // matching results back to storageHelper.
        if (AndroidVersion.isAndroid11OrLater()) {
            if (preferencesHelper.getDeviceType(this) == PreferencesHelper.DEVICE_COMPANION_APP) {
                storageHelper = new StorageAccess(this, 11);

                if (!storageHelper.hasAccess()) {
                    new MaterialDialog
                            .Builder(this)
                            .title(R.string.attenzione_android11)
                            .titleGravity(GravityEnum.CENTER)
                            .positiveText(R.string.ok)
                            .cancelable(false)
                            .customView(R.layout.conferma_memoria, true)
                            .buttonsGravity(GravityEnum.CENTER)
                            .contentGravity(GravityEnum.CENTER)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    storageHelper.requestAccess();
                                }
                            })
                            .show();
                }
            }
        }

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        setContentView(R.layout.watchface_activity);


        // With ads enabled a banner and an interstitial are prepared; otherwise the ad container
        // is hidden and its margins and the coordinator's margins are set to zero.
        if (!MainActivity.adsRemoved) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            adContainer = findViewById(R.id.adViewDettaglio);

            // The banner size depends on the width of adContainer, so wait until it is laid out.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                }
            });

            // The loaded interstitial is kept in the static field and shown after an install
            // completes.
            InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                    new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitialAd = ad;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            interstitialAd = null;
                        }
                    }
            );
        } else {
            adPlaceholder = findViewById(R.id.adViewDettaglio);
            adPlaceholder.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adPlaceholder.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            adPlaceholder.setLayoutParams(params);
            CoordinatorLayout coordinatore = findViewById(R.id.coordinatore);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) coordinatore.getLayoutParams();
            params2.setMargins(0, 0, 0, 0);
            coordinatore.setLayoutParams(params2);
        }

        final Intent get_intent = getIntent();
        String carattString = get_intent.getStringExtra("WATCHFACE_CARATTERISTICHE");
        tagsText = get_intent.getStringExtra("WATCHFACE_TAGS");

        String autore = get_intent.getStringExtra("WATCHFACE_AUTORE");
        TextView autoreTV = findViewById(R.id.autore_text);
        if (autore != null && !autore.equals("")) {
            autoreTV.setText(autore);
        } else {
            autoreTV.setText("--------");
        }

        final String fullUrl = get_intent.getStringExtra("WATCHFACE_URL");

        Toolbar toolbar = findViewById(R.id.watchface_tool_bar);
        collapsingToolbar = findViewById(R.id.watchface_collapsing_toolbar);
        ImageView preview = findViewById(R.id.imageview_watchFace);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        collapsingToolbar.setTitle("-");

        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
        collapsingToolbar.setCollapsedTitleTextColor(Color.TRANSPARENT);

        ImageView preview_sfondo = findViewById(R.id.imageview_watchFace_template);
        preferencesHelper.init(WatchFaceActivity.this);
        preview_sfondo.setImageResource(R.drawable.mb6);

        // The preview URL is derived from the PNG URL: ".../png/abc.png" becomes
        // ".../gif/abc_preview.gif".
        String fullUrlPreview = fullUrl.replace(".png", "_preview.gif").replace("png/", "gif/");

        final ProgressBar loading = findViewById(R.id.progress);

        // The spinner hides on success and on failure; returning false in both listener methods
        // lets Glide apply its normal handling.
        Glide.with(this).load(fullUrlPreview)
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException exception, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean first) {
                        loading.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loading.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(preview);
        showFeatureLabels(carattString);

        // encryptor must exist before any task starts, because every request target and several
        // oper values come from it.
        encryptor = k.a.a.b_2.c(KeySource.getKey(getApplicationContext()), "SALT_PLACEHOLDER", new byte[16]);

        fab = findViewById(R.id.float_action_button);
        fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.rosso)));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int deviceType = preferencesHelper.getDeviceType(WatchFaceActivity.this);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                    if ((deviceType != PreferencesHelper.DEVICE_BLUETOOTH) || (!checkBluetoothPermissions())) {
                        return;
                    }
                }

                // The id is the file name without its four-character extension, so "abc.png" gives
                // "abc". The matching list entry gets one more download, saved and redrawn before
                // the download even starts.
                String idWf = fullUrl.substring(fullUrl.lastIndexOf("/") + 1, fullUrl.length() - 4);
                if ((MainActivity.adapter != null) && (MainActivity.adapter.getItems() != null)) {
                    for (int g = 0; g < MainActivity.adapter.getItems().size(); g++) {
                        if ((MainActivity.adapter.getItems().get(g).getId()).equals(idWf)) {
                            WatchFace updated = MainActivity.adapter.getItems().get(g);
                            updated.setDownloads(updated.getDownloads() + 1);
                            MainActivity.saveWatchFaces(MainActivity.watchFaces);
                            MainActivity.adapter.notifyDataSetChanged();
                            break;
                        }
                    }

                }

                // Binary URL by the same substitution as the preview: ".../png/abc.png" becomes
                // ".../bin/abc.bin". Both URLs go to WatchfaceDownloadTask, binary first.
                String fullUrlBin = fullUrl.replace(".png", ".bin").replace("png/", "bin/");
                new WatchFaceActivity.WatchfaceDownloadTask(WatchFaceActivity.this).execute(fullUrlBin, fullUrl);
            }
        });

        int lastIndexId = fullUrl.lastIndexOf("/");
        // Same id rule as in the button handler above; the id keys the stored rating, the comment
        // requests and the analytics event.
        watchfaceId = fullUrl.substring(lastIndexId + 1, fullUrl.length() - 4);

        ratingBar = findViewById(R.id.rating_bar_detail);
        // The stored rating is a string parsed as a float; it seeds the bar with the user's
        // earlier vote.
        Float oldRating = Float.parseFloat(preferencesHelper.getRating(WatchFaceActivity.this, watchfaceId));

        ratingBar.setRating(oldRating);

        ratingButton = findViewById(R.id.btn_rating);
        ratingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A rating of zero is never sent.
                if (ratingBar.getRating() > 0) {

                    // The task runs asynchronously and stores the new rating only in onPostExecute
                    // on success, so the read below still returns the previous vote.
                    new WatchFaceActivity.RatingUpdateTask(WatchFaceActivity.this).execute(watchfaceId);
                    for (int g = 0; g < MainActivity.adapter.getItems().size(); g++) {
                        if ((MainActivity.adapter.getItems().get(g).getId()).equals(watchfaceId)) {
                            WatchFace updated = MainActivity.adapter.getItems().get(g);

                            Float voto_utente = Float.parseFloat(preferencesHelper.getRating(WatchFaceActivity.this, watchfaceId));

                            // A previous vote is swapped within the sum without changing the
                            // count; a first vote adds to both. Sum 40 over 10 votes, old vote 3
                            // and new vote 5 give sum 42 and an integer average of 42 / 10 = 4.
                            if (voto_utente > 0) {
                                updated.setRatingSum((int) (updated.getRatingSum() - voto_utente + ratingBar.getRating()));
                            } else {
                                updated.setVotes(updated.getVotes() + 1);
                                updated.setRatingSum(updated.getRatingSum() + (int) ratingBar.getRating());
                            }

                            int media = (updated.getRatingSum() / updated.getVotes());
                            updated.setRatingAverage(media);
                            MainActivity.saveWatchFaces(MainActivity.watchFaces);
                            MainActivity.adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        });

        // Theme colors come from the COLORE_PRIMARIO and COLORE_SECONDARIO extras and are reused
        // for every header below.
        applyStatusBarColors(get_intent.getIntExtra("COLORE_PRIMARIO", R.color.colorPrimary), get_intent.getIntExtra("COLORE_SECONDARIO", me.jfenn.attribouter.R.color.colorAccent));

        LinearLayout head_nome_wf = findViewById(R.id.head_nome_wf);
        head_nome_wf.setBackgroundColor(get_intent.getIntExtra("COLORE_PRIMARIO", R.color.colorPrimary));

        TextView nome_WF = findViewById(R.id.nomeWFDettaglio);
        String nome_txt = get_intent.getStringExtra("WATCHFACE_NOME");
        nome_WF.setText(nome_txt);
        nome_WF.setTextColor(get_intent.getIntExtra("COLORE_TESTO", R.color.bianco));

        ImageView flag = findViewById(R.id.immagineBandieraDettaglio);
        String flag_id = get_intent.getStringExtra("WATCHFACE_NAZIONE");
        // Country codes without a case leave the image the layout set.
        switch (flag_id) {
            case "CZ":
                flag.setImageResource(R.drawable.flag_cz);
                break;
            case "CI":
                flag.setImageResource(R.drawable.flag_ci);
                break;
            case "DE":
                flag.setImageResource(R.drawable.flag_de);
                break;
            case "EN":
                flag.setImageResource(R.drawable.flag_en);
                break;
            case "ES":
                flag.setImageResource(R.drawable.flag_es);
                break;
            case "EU":
                flag.setImageResource(R.drawable.flag_eu);
                break;
            case "ET":
                flag.setImageResource(R.drawable.flag_et);
                break;
            case "FI":
                flag.setImageResource(R.drawable.flag_fi);
                break;
            case "FR":
                flag.setImageResource(R.drawable.flag_fr);
                break;
            case "GR":
                flag.setImageResource(R.drawable.flag_gr);
                break;
            case "HU":
                flag.setImageResource(R.drawable.flag_hu);
                break;
            case "IN":
                flag.setImageResource(R.drawable.flag_in);
                break;
            case "IT":
                flag.setImageResource(R.drawable.flag_it);
                break;
            case "JP":
                flag.setImageResource(R.drawable.flag_jp);
                break;
            case "KO":
                flag.setImageResource(R.drawable.flag_ko);
                break;
            case "NO":
                flag.setImageResource(R.drawable.flag_no);
                break;
            case "OL":
                flag.setImageResource(R.drawable.flag_ol);
                break;
            case "PB":
                flag.setImageResource(R.drawable.flag_pb);
                break;
            case "PO":
                flag.setImageResource(R.drawable.flag_po);
                break;
            case "RO":
                flag.setImageResource(R.drawable.flag_ro);
                break;
            case "RU":
                flag.setImageResource(R.drawable.flag_ru);
                break;
            case "SK":
                flag.setImageResource(R.drawable.flag_sk);
                break;
            case "SV":
                flag.setImageResource(R.drawable.flag_sv);
                break;
            case "TH":
                flag.setImageResource(R.drawable.flag_th);
                break;
            case "TU":
                flag.setImageResource(R.drawable.flag_tu);
                break;
            case "UC":
                flag.setImageResource(R.drawable.flag_uc);
                break;
        }

        LinearLayout header_text = findViewById(R.id.header_text);
        header_text.setBackgroundColor(get_intent.getIntExtra("COLORE_PRIMARIO", R.color.colorPrimary));

        LinearLayout head_ricerca_tag_confermati = findViewById(R.id.head_tag_ricerca_confermati);
        head_ricerca_tag_confermati.setBackgroundColor(get_intent.getIntExtra("COLORE_PRIMARIO", R.color.colorPrimary));

        LinearLayout head_ricerca_tag = findViewById(R.id.head_tag_ricerca_editor);
        head_ricerca_tag.setBackgroundColor(get_intent.getIntExtra("COLORE_PRIMARIO", R.color.colorPrimary));

        LinearLayout head_nuovo_commento = findViewById(R.id.head_nuovo_commento);
        head_nuovo_commento.setBackgroundColor(get_intent.getIntExtra("COLORE_PRIMARIO", R.color.colorPrimary));

        LinearLayout head_commenti = findViewById(R.id.head_commenti);
        head_commenti.setBackgroundColor(get_intent.getIntExtra("COLORE_PRIMARIO", R.color.colorPrimary));

        LinearLayout head_rating = findViewById(R.id.header_rating);
        head_rating.setBackgroundColor(get_intent.getIntExtra("COLORE_PRIMARIO", R.color.colorPrimary));

        TextView rating = findViewById(R.id.rating_info);
        rating.setTextColor(get_intent.getIntExtra("COLORE_TESTO", R.color.bianco));

        TextView carat = findViewById(R.id.label_info);
        carat.setTextColor(get_intent.getIntExtra("COLORE_TESTO", R.color.bianco));

        TextView tags_ric_conf = findViewById(R.id.label_tag_ricerca_confermati);
        tags_ric_conf.setTextColor(get_intent.getIntExtra("COLORE_TESTO", R.color.bianco));

        TextView label_ricerca = findViewById(R.id.label_tag_ricerca_editor);
        label_ricerca.setTextColor(get_intent.getIntExtra("COLORE_TESTO", R.color.bianco));

        TextView label_nuovo_commento = findViewById(R.id.label_nuovo_commento);
        label_nuovo_commento.setTextColor(get_intent.getIntExtra("COLORE_TESTO", R.color.bianco));

        TextView label_commenti = findViewById(R.id.label_commenti);
        label_commenti.setTextColor(get_intent.getIntExtra("COLORE_TESTO", R.color.bianco));

        ImageButton pulsante_tag = findViewById(R.id.btn_invia_tag);
        pulsante_tag.setColorFilter(get_intent.getIntExtra("COLORE_TESTO", R.color.bianco));

        ImageButton pulsante_condividi = findViewById(R.id.btn_share);
        pulsante_condividi.setColorFilter(get_intent.getIntExtra("COLORE_TESTO", R.color.bianco));
        pulsante_condividi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception while building or starting the chooser is swallowed, so the tap
                // then does nothing.
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, "Mi Band 6 WatchFaces");
                    share.putExtra(Intent.EXTRA_TEXT, "https://watchfaces.example/watchfaces/id/" + get_intent.getStringExtra("WATCHFACE_NOME"));
                    startActivity(Intent.createChooser(share, "choose one"));
                } catch (Exception e) {
                }
            }
        });


        // TagSendClickListener is given fullUrl so it can derive the watch face id.
        pulsante_tag.setOnClickListener(new TagSendClickListener(this, fullUrl));

        ImageButton pulsante_commento = findViewById(R.id.btn_invia_commento);
        pulsante_commento.setColorFilter(get_intent.getIntExtra("COLORE_TESTO", R.color.bianco));
        pulsante_commento.setOnClickListener(new CommentSendClickListener(this));

        final TagGroup tags_scelti = findViewById(R.id.tag_ricerca_confermati);
        // Pattern.quote is needed because | is a regex operator: unquoted, "_|_" means "_ or _",
        // so "sport_|_dark" would split into sport, |, and dark.
        final String[] tags_array = tagsText.split(Pattern.quote("_|_"));
        tags_scelti.setTags(tags_array);

        tagGroup = findViewById(R.id.tag_ricerca_editor);

        loadComments();

        // Open counter: a stored count of 15 triggers the reward dialog, any other value is
        // incremented and saved. A stored 14 becomes 15, so the next visit shows the dialog; a
        // reward resets it to 1.
        if (!MainActivity.adsRemoved) {

            adAttempts = preferencesHelper.getOpenCount(this);

            if (preferencesHelper.getOpenCount(this) == 15) {

                // The load starts before the dialog is built; its callbacks, which touch
                // rewardDialog and adLoadingDialog, run on the main thread after onCreate returns,
                // when both exist.
                if ((rewardedAd == null) && (!rewardedAdLoading)) {
                    loadRewardedAd();
                }
                showRewardDialog();

            } else {
                adAttempts++;
                preferencesHelper.setOpenCount(this, adAttempts);
            }
        }

        analytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = new Bundle();
        bundle.putString("ID", watchfaceId);
        // Logs a view event carrying the watch face id.
        analytics.logEvent("VISTA_WF_MB6", bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bleManager exists only after a Bluetooth download, so B() is called only in that case.
        if (bleManager != null) {
            bleManager.B();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Only home closes the activity, yet every item is reported as handled by returning true.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the activity closes a device list left open.
        if (scanDialog != null) {
            if (scanDialog.isShowing()) {
                scanDialog.dismiss();
            }
        }
    }

    /**
     * Sends the bar's rating together with the vote stored earlier for the id in strings[0]; on
     * success the new rating is stored under watchfaceId, the same id the caller passes.
     */
    private class RatingUpdateTask
            extends AsyncTask<String, String, String> {

        private ProgressDialog dialog;

        public RatingUpdateTask(Activity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected String doInBackground(String... strings) {

            String voto_precedente = preferencesHelper.getRating(WatchFaceActivity.this, strings[0]);
            // The oper value is encryptor.b applied to aggr1, and the request target comes from
            // princ1 as elsewhere.
            h.q formBody = new h.q.a_2()
                    .a("oper", encryptor.b(getString(R.string.aggr1)))
                    .a("id", strings[0])
                    .a("rating", Float.toString(ratingBar.getRating()))
                    .a("voto_preced", voto_precedente)
                    .b();
            w client = new w();

            z request = new z.a_2()
                    .g(encryptor.b(getString(R.string.princ1)))
                    .e(formBody)
                    .a();

            h.b0 response = null;
            try {
                response = client.t(request).j();
            } catch (IOException e) {
                Log.e("XXXXXXX", "errore agg wfs");
            }
            if (response == null) {
                return "KO";
            }

            JSONObject serverResponse = null;
            try {
                serverResponse = new JSONObject(response.e().u0());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (serverResponse == null) {
                return "KO";
            } else {
                boolean error = false;
                try {
                    error = serverResponse.getBoolean("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "KO";
                }
                return (error) ? "KO" : "OK";
            }

        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if ((result != null) && (result.equals("OK"))) {
                preferencesHelper.saveRating(WatchFaceActivity.this, watchfaceId, Float.toString(ratingBar.getRating()));
            } else {
                ToastCompat.makeText(getApplicationContext(), R.string.errore_connessione, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.load));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }


    /**
     * Downloads the binary (strings[0]), its PNG (strings[1]) and infos.xml from the binary's
     * folder, reports the download to the server, and returns "OK;path" or "KO;path" with the
     * binary's local path. In Bluetooth mode the files stay in the app cache for the transfer; in
     * companion mode they are also copied into the companion package's folder.
     */
    private class WatchfaceDownloadTask
            extends AsyncTask<String, String, String> {

        private ProgressDialog dialog;

        public WatchfaceDownloadTask(Activity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected String doInBackground(String... strings) {

            boolean isAmazfit = (preferencesHelper.getDeviceType(WatchFaceActivity.this) == PreferencesHelper.DEVICE_BLUETOOTH);
            InputStream bis = null;
            String pathFile = null;

            if (isAmazfit) {
                OutputStream output = null, output2 = null, output0 = null;
                try {

                    URL url = new URL(strings[0]);
                    URL url2 = new URL(strings[1]);
                    // infos.xml sits next to the binary: ".../bin/abc.bin" gives
                    // ".../bin/infos.xml".
                    URL url0 = new URL(strings[0].substring(0, strings[0].lastIndexOf("/") + 1) + "infos.xml");

                    // onPostExecute finds the binary again by name in this same "my_images/" cache
                    // folder, and the FileProvider URI built there points into it, so both places
                    // must use the same path.
                    File localPath = new File(getExternalCacheDir(), "my_images/");
                    localPath.mkdirs();

                    File file = new File(localPath, url.getPath().substring(url.getPath().lastIndexOf("/") + 1));
                    File file2 = new File(localPath, url2.getPath().substring(url2.getPath().lastIndexOf("/") + 1));
                    File file0 = new File(localPath, url0.getPath().substring(url0.getPath().lastIndexOf("/") + 1));

                    w client = new w();

                    z request = new z.a_2()
                            .h(url)
                            .a();

                    h.b0 response = null;

                    try {
                        response = client.t(request).j();
                    } catch (IOException e) {
                        Log.e("XXXXXXX", "errore download wf");
                    }

                    bis = response.e().e();
                    // fileSize from the first response is the divisor for the progress figures of
                    // all three downloads.
                    long fileSize = response.e().s();
                    output = new FileOutputStream(file);
                    output2 = new FileOutputStream(file2);
                    output0 = new FileOutputStream(file0);
                    pathFile = file.getAbsolutePath();

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;

                    isMiFitInstalled = false;
                    isZeppInstalled = false;
                    // The stored preference picks which companion package to look for: -1 checks
                    // the first package and then the second, 1 or 2 only the first, any other
                    // value only the second. isMiFitInstalled later picks the name shown in
                    // connection errors.
                    int zeppOrMifit = preferencesHelper.getCompanionApp(getApplicationContext());
                    if (zeppOrMifit == -1) {
                        if (getPackageManager().getLaunchIntentForPackage("com.xiaomi.hm.health") != null) {
                            isMiFitInstalled = true;
                        } else if (getPackageManager().getLaunchIntentForPackage("com.huami.watch.hmwatchmanager") != null) {
                            isZeppInstalled = true;
                        }
                    } else if (zeppOrMifit == 1 || zeppOrMifit == 2) {
                        if (getPackageManager().getLaunchIntentForPackage("com.xiaomi.hm.health") != null) {
                            isMiFitInstalled = true;
                        }
                    } else {
                        if (getPackageManager().getLaunchIntentForPackage("com.huami.watch.hmwatchmanager") != null) {
                            isZeppInstalled = true;
                        }
                    }
                    // Copies the body in 1024-byte blocks, publishing a percentage after each
                    // block.
                    while ((count = bis.read(data)) != -1) {

                        total += count;

                        publishProgress("" + (int) ((total * 100) / fileSize));
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    bis.close();
                    bis = null;

                    request = new z.a_2()
                            .h(url2)
                            .a();

                    response = null;

                    try {
                        response = client.t(request).j();
                    } catch (IOException e) {
                        Log.e("XXXXXXX", "errore download preview");
                    }

                    bis = response.e().e();

                    data = new byte[1024];
                    total = 0;

                    while ((count = bis.read(data)) != -1) {
                        total += count;
                        publishProgress("" + (int) ((total * 100) / fileSize));
                        output2.write(data, 0, count);
                    }
                    output2.flush();
                    output2.close();
                    bis.close();

                    request = new z.a_2()
                            .h(url0)
                            .a();

                    response = null;

                    try {
                        response = client.t(request).j();
                    } catch (IOException e) {
                        Log.e("XXXXXXX", "errore download preview");
                    }

                    bis = response.e().e();
                    data = new byte[1024];
                    total = 0;

                    while ((count = bis.read(data)) != -1) {
                        total += count;
                        publishProgress("" + (int) ((total * 100) / fileSize));
                        output0.write(data, 0, count);
                    }
                    output0.flush();
                    output0.close();
                    bis.close();

                    // Same id rule as in onCreate; the count request uses the oper value from
                    // aggd1.
                    String idWf = strings[0].substring(strings[0].lastIndexOf("/") + 1, strings[0].length() - 4);
                    h.q formBody = new h.q.a_2()
                            .a("oper", encryptor.b(getString(R.string.aggd1)))
                            .a("id", idWf)
                            .b();

                    z request2 = new z.a_2()
                            .g(encryptor.b(getString(R.string.princ1)))
                            .e(formBody)
                            .a();

                    h.b0 response2 = null;
                    try {
                        response2 = client.t(request2).j();
                    } catch (IOException e) {
                        Log.e("XXXXXXX", "errore agg wfs");
                    }

                    JSONObject serverResponse = null;
                    try {
                        serverResponse = new JSONObject(response2.e().u0());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (serverResponse == null) {
                        return "KO" + ";" + pathFile;
                    } else {
                        try {
                            // Success sets result code 100 with the original intent for the
                            // calling activity.
                            if (!serverResponse.getBoolean("error")) {
                                Intent resultIntent = getIntent();
                                setResult(100, resultIntent);
                            } else {
                                return "KO" + ";" + pathFile;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error: ", e.getMessage());
                    IOUtils.closeQuietly(bis, output, output2, output0);
                    return "KO" + ";" + pathFile;
                }
                return "OK;" + pathFile;

            } else {
                OutputStream output = null, output0 = null, output1 = null;
                try {

                    URL url = new URL(strings[0]);
                    URL url2 = new URL(strings[1]);
                    URL url0 = new URL(strings[0].substring(0, strings[0].lastIndexOf("/") + 1) + "infos.xml");

                    // Before Android 11 the files go to an AmazFit_WF folder on shared storage;
                    // from 11 on they go to the app cache and are copied out through
                    // storageHelper.
                    File localPath = Environment.getExternalStorageDirectory();
                    File folder = new File(localPath.getAbsolutePath() + "/AmazFit_WF");
                    folder.mkdirs();

                    File localPathAPP = new File(getExternalCacheDir(), "my_images/");
                    localPathAPP.mkdirs();

                    File fileAPP;
                    File fileAPP2;
                    File fileAPP0;
                    if (AndroidVersion.isAndroid11OrLater()) {
                        fileAPP = new File(localPathAPP, url.getPath().substring(url.getPath().lastIndexOf("/") + 1));
                        fileAPP2 = new File(localPathAPP, url2.getPath().substring(url2.getPath().lastIndexOf("/") + 1));
                        fileAPP0 = new File(localPathAPP, url0.getPath().substring(url0.getPath().lastIndexOf("/") + 1));
                    } else {
                        fileAPP = new File(folder, url.getPath().substring(url.getPath().lastIndexOf("/") + 1));
                        fileAPP2 = new File(folder, url2.getPath().substring(url2.getPath().lastIndexOf("/") + 1));
                        fileAPP0 = new File(folder, url0.getPath().substring(url0.getPath().lastIndexOf("/") + 1));
                    }


                    w client = new w();

                    z request = new z.a_2()
                            .h(url)
                            .a();

                    h.b0 response = null;

                    try {
                        response = client.t(request).j();
                    } catch (IOException e) {
                        Log.e("XXXXXXX", "errore download wf");
                    }

                    bis = response.e().e();
                    long fileSize = response.e().s();
                    output = new FileOutputStream(fileAPP);
                    output0 = new FileOutputStream(fileAPP2);
                    output1 = new FileOutputStream(fileAPP0);
                    pathFile = fileAPP.getAbsolutePath();

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;


                    isMiFitInstalled = false;
                    isZeppInstalled = false;
                    // Companion mode checks only for the first package; without it the files are
                    // downloaded but not placed.
                    if (getPackageManager().getLaunchIntentForPackage("com.xiaomi.hm.health") != null) {
                        isMiFitInstalled = true;
                    }
                    while ((count = bis.read(data)) != -1) {

                        total += count;

                        publishProgress("" + (int) ((total * 100) / fileSize));
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    bis.close();
                    bis = null;

                    request = new z.a_2()
                            .h(url2)
                            .a();

                    response = null;

                    try {
                        response = client.t(request).j();
                    } catch (IOException e) {
                        Log.e("XXXXXXX", "errore download preview");
                    }

                    bis = response.e().e();

                    data = new byte[1024];
                    total = 0;

                    while ((count = bis.read(data)) != -1) {
                        total += count;
                        publishProgress("" + (int) ((total * 100) / fileSize));
                        output0.write(data, 0, count);
                    }
                    output0.flush();
                    output0.close();
                    bis.close();

                    request = new z.a_2()
                            .h(url0)
                            .a();

                    response = null;

                    try {
                        response = client.t(request).j();
                    } catch (IOException e) {
                        Log.e("XXXXXXX", "errore download preview");
                    }

                    bis = response.e().e();
                    data = new byte[1024];
                    total = 0;

                    while ((count = bis.read(data)) != -1) {
                        total += count;
                        publishProgress("" + (int) ((total * 100) / fileSize));
                        output1.write(data, 0, count);
                    }
                    output1.flush();
                    output1.close();
                    bis.close();

                    if (AndroidVersion.isAndroid11OrLater()) {
                        if (storageHelper.hasAccess()) {
                            if (isMiFitInstalled) {
                                java.util.UUID uuidfolder;
                                // Random file names and a random folder keep each copy apart from
                                // what is already installed.
                                String imagePath = UUID.randomUUID().toString() + ".bin";
                                String infoPath = UUID.randomUUID().toString() + ".png";

                                uuidfolder = java.util.UUID.randomUUID();

                                // Overwrite the header of the downloaded watchface file
                                try {
                                    // The start of the binary is overwritten in place with the
                                    // fixed bytes from hexToBytes; "rws" writes content and
                                    // metadata synchronously. A failure only shows a toast and
                                    // placement continues.
                                    RandomAccessFile aFile = new RandomAccessFile(fileAPP, "rws");
                                    byte[] oldparams = new byte[26];
                                    aFile.read(oldparams);
                                    byte[] newparams = WatchFaceActivity.hexToBytes("554948480100FFFFFFFFFF01524F3E003E004B4900001F221100");
                                    aFile.seek(0L);
                                    aFile.write(newparams);
                                    aFile.close();


                                } catch (FileNotFoundException e) {

                                    ToastCompat.makeText(WatchFaceActivity.this, getString(R.string.errore_connessione), Toast.LENGTH_LONG).show();

                                } catch (IOException e) {

                                    ToastCompat.makeText(WatchFaceActivity.this, getString(R.string.errore_connessione), Toast.LENGTH_LONG).show();

                                }


                                DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                                FileInputStream infoInput = new FileInputStream(new File(fileAPP0.getAbsolutePath()));
                                Document doc = dBuilder.parse(infoInput);
                                infoInput.close();
                                // The first time_stamp element's text becomes the current time in
                                // milliseconds, and the document is written back over the same
                                // file.
                                doc.getElementsByTagName("time_stamp").item(0).getFirstChild().setNodeValue(Long.toString(new Date().getTime()));
                                FileOutputStream infoOutput = new FileOutputStream(new File(fileAPP0.getAbsolutePath()));
                                TransformerFactory.newInstance().newTransformer()
                                        .transform(new DOMSource(doc), new StreamResult(infoOutput));
                                infoOutput.close();

                                // All three files go into one new folder under the companion
                                // package's watch_skin_local path, each with type
                                // application/octet-stream.
                                storageHelper.copyFile(fileAPP.getAbsolutePath(), "/com.xiaomi.hm.health/files/watch_skin_local/" + uuidfolder.toString(), imagePath, "application/octet-stream");
                                storageHelper.copyFile(fileAPP2.getAbsolutePath(), "/com.xiaomi.hm.health/files/watch_skin_local/" + uuidfolder.toString(), infoPath, "application/octet-stream");
                                storageHelper.copyFile(fileAPP0.getAbsolutePath(), "/com.xiaomi.hm.health/files/watch_skin_local/" + uuidfolder.toString(), "infos.xml", "application/octet-stream");
                            }

                        } else {

                            // Without access the request is started and the task cancelled; a
                            // cancelled AsyncTask gets onCancelled instead of onPostExecute, so
                            // the empty result is never parsed.
                            storageHelper.requestAccess();
                            this.cancel(true);
                            dialog.dismiss();
                            return "";
                        }
                    } else {

                        if (isMiFitInstalled) {
                            java.util.UUID uuidfolder;

                            List<File> lstPaths2 = new ArrayList<>();
                            File watchfaceDirectory = new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/com.xiaomi.hm.health/files/watch_skin_local");
                            // Every existing .bin file below watch_skin_local is collected so the
                            // patched download can be compared with them.
                            collectBinFiles(watchfaceDirectory.getPath(), lstPaths2);

                            // Overwrite the header of the downloaded watchface file
                            try {
                                RandomAccessFile aFile2 = new RandomAccessFile(fileAPP, "rws");
                                byte[] oldparams2 = new byte[26];
                                aFile2.read(oldparams2);
                                byte[] newparams2 = WatchFaceActivity.hexToBytes("554948480100FFFFFFFFFF01524F3E003E004B4900001F221100");
                                aFile2.seek(0L);
                                aFile2.write(newparams2);
                                aFile2.close();
                            } catch (FileNotFoundException e) {
                                ToastCompat.makeText(WatchFaceActivity.this, getString(R.string.errore_connessione), Toast.LENGTH_LONG).show();
                            } catch (IOException e) {
                                ToastCompat.makeText(WatchFaceActivity.this, getString(R.string.errore_connessione), Toast.LENGTH_LONG).show();
                            }
                            String idFolder = null;
                            boolean exist = false;
                            for (File fileBin : lstPaths2) {
                                // The comparison runs after patching, so a byte-identical
                                // installed copy is found, and its folder name is reused.
                                if (FileUtils.contentEquals(fileBin, fileAPP)) {
                                    exist = true;
                                    idFolder = FilenameUtils.getName(fileBin.getParentFile().toString());
                                    break;
                                }
                            }
                            DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                            FileInputStream infoInput = new FileInputStream(new File(fileAPP0.getAbsolutePath()));
                            Document doc = dBuilder.parse(infoInput);
                            infoInput.close();
                            doc.getElementsByTagName("time_stamp").item(0).getFirstChild().setNodeValue(Long.toString(new Date().getTime()));
                            FileOutputStream infoOutput = new FileOutputStream(new File(fileAPP0.getAbsolutePath()));
                            TransformerFactory.newInstance().newTransformer()
                                    .transform(new DOMSource(doc), new StreamResult(infoOutput));
                            infoOutput.close();

                            // A new face gets a fresh folder with all three files; a known one
                            // only gets its infos.xml replaced, which carries the new time_stamp.
                            if (!exist) {
                                uuidfolder = java.util.UUID.randomUUID();
                                String imagePath = UUID.randomUUID().toString();
                                String infoPath = UUID.randomUUID().toString();
                                FileUtils.copyFile(fileAPP, new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/com.xiaomi.hm.health/files/watch_skin_local/" + uuidfolder.toString() + "/" + imagePath + ".bin"));
                                FileUtils.copyFile(fileAPP2, new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/com.xiaomi.hm.health/files/watch_skin_local/" + uuidfolder.toString() + "/" + infoPath + ".png"));
                                FileUtils.copyFile(fileAPP0, new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/com.xiaomi.hm.health/files/watch_skin_local/" + uuidfolder.toString() + "/infos.xml"));
                            } else {
                                FileUtils.copyFile(fileAPP0, new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/com.xiaomi.hm.health/files/watch_skin_local/" + idFolder + "/infos.xml"));

                            }
                        }
                    }


                    String idWf = strings[0].substring(strings[0].lastIndexOf("/") + 1, strings[0].length() - 4);
                    h.q formBody = new h.q.a_2()
                            .a("oper", encryptor.b(getString(R.string.aggd1)))
                            .a("id", idWf)
                            .b();

                    z request2 = new z.a_2()
                            .g(encryptor.b(getString(R.string.princ1)))
                            .e(formBody)
                            .a();

                    h.b0 response2 = null;
                    try {
                        response2 = client.t(request2).j();
                    } catch (IOException e) {
                        Log.e("XXXXXXX", "errore agg wfs");
                    }

                    JSONObject serverResponse = null;
                    try {
                        serverResponse = new JSONObject(response2.e().u0());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (serverResponse == null) {
                        return "KO" + ";" + fileAPP.getAbsolutePath();
                    } else {
                        try {
                            if (!serverResponse.getBoolean("error")) {
                                Intent resultIntent = getIntent();
                                setResult(100, resultIntent);
                            } else {
                                return "KO" + ";" + fileAPP.getAbsolutePath();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    Log.e("Error: ", e.getMessage());
                    IOUtils.closeQuietly(bis, output, output0, output1);
                    return "KO" + ";" + pathFile;
                }
            }

            return "OK;" + pathFile;
        }


        /**
         * Splits the result on ";" into status and local path; only "OK" continues. Bluetooth mode
         * patches the cached binary, sets up the manager and shows the device list, while
         * companion mode shows the interstitial and the instructions.
         */
        @Override
        protected void onPostExecute(String result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            String pathFile;

            if (result != null) {

                boolean isAmazfit = (preferencesHelper.getDeviceType(WatchFaceActivity.this) == PreferencesHelper.DEVICE_BLUETOOTH);

                String[] splitted = result.split(";");
                pathFile = splitted[1];

                if (splitted[0].equals("OK")) {

                    if (isAmazfit) {

                        File localPath = new File(getExternalCacheDir(), "my_images/");
                        localPath.mkdirs();

                        String fileName = pathFile.substring(pathFile.lastIndexOf("/") + 1, pathFile.length());
                        // The file is located again by name in the cache folder that
                        // doInBackground wrote to.
                        File fileAPP = new File(localPath, fileName);

                        // Patch the watchface file before sending it to the band
                        try {

                            RandomAccessFile aFile = new RandomAccessFile(fileAPP, "rws");
                            byte[] oldparams = new byte[4];
                            aFile.read(oldparams);
                            byte[] newparams;
                            newparams = WatchFaceActivity.hexToBytes("3FA13E003E00DF4E");
                            // The fixed bytes from hexToBytes are written at offset 12, over the
                            // bytes already there.
                            aFile.seek(12);
                            aFile.write(newparams);
                            aFile.close();

                        } catch (FileNotFoundException e) {

                            ToastCompat.makeText(WatchFaceActivity.this, getString(R.string.errore_connessione), Toast.LENGTH_LONG).show();

                        } catch (IOException e) {

                            ToastCompat.makeText(WatchFaceActivity.this, getString(R.string.errore_connessione), Toast.LENGTH_LONG).show();

                        }

                        // getUriForFile throws IllegalArgumentException when the file lies outside
                        // the provider's configured paths; buildWatchfaceData later opens the file
                        // through this URI.
                        fileUri = FileProvider.getUriForFile(WatchFaceActivity.this, "example.mb6.watchfaces.file_provider", fileAPP);
                        // Order matters: bleManager must exist before restartScan, which wraps
                        // devices through bleManager.D, and progressDialog before
                        // showDeviceDialog, which checks it.
                        initBleManager();
                        restartScan();
                        progressDialog = new ProgressDialog(WatchFaceActivity.this);
                        progressDialog.setMessage(getResources().getString(R.string.ricerca_bip));
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        scanDialog =
                                new MaterialDialog.Builder(WatchFaceActivity.this)
                                        .customView(R.layout.lista_band, true)
                                        .title(R.string.app_name)
                                        .titleGravity(GravityEnum.CENTER)
                                        .show();
                        View view = scanDialog.getView();
                        // showDeviceDialog dismisses the spinner at once, so the list is what
                        // remains on screen.
                        showDeviceDialog(view);

                    } else {
                        // Mostro la pubblicità
                        if (interstitialAd != null) {
                            interstitialAd.show(WatchFaceActivity.this);
                        }

                        new MaterialDialog.Builder(WatchFaceActivity.this)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // Launches the companion package if it is installed;
                                        // either way the activity closes afterwards.
                                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.xiaomi.hm.health");
                                        if (launchIntent == null) {
                                            ToastCompat.makeText(WatchFaceActivity.this, getString(R.string.noMIFIT), Toast.LENGTH_SHORT).show();
                                            finish();
                                        } else {
                                            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                            startActivity(launchIntent);
                                            finish();
                                        }
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        finish();
                                    }
                                })
                                .contentGravity(GravityEnum.CENTER)
                                .positiveText(getString(R.string.apriMIFIT))
                                .negativeText(getString(R.string.cancel))
                                .customView(R.layout.istruzioni, true)
                                .buttonsGravity(GravityEnum.CENTER)
                                .show();
                    }
                } else {
                    ToastCompat.makeText(getApplicationContext(), R.string.errore_connessione, Toast.LENGTH_LONG).show();
                }

            } else {
                ToastCompat.makeText(getApplicationContext(), R.string.errore_connessione, Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.download));
            dialog.show();
        }
    }


    /**
     * Depth-first walk that adds every file whose extension is exactly "bin" (case-sensitive) to
     * files. A missing or unreadable directory lists as null and adds nothing.
     */
    public void collectBinFiles(String directoryName, List<File> files) {
        File directory = new File(directoryName);
        // Get all files from a directory.
        File[] fList = directory.listFiles();
        if (fList != null) {
            for (File file : fList) {
                if (file.isFile() && ("bin").equals(FilenameUtils.getExtension(file.getName()))) {
                    files.add(file);
                } else if (file.isDirectory()) {
                    collectBinFiles(file.getAbsolutePath(), files);
                }
            }
        }
    }

    /**
     * Returns early when an ad is already held. The success callback enables the reward dialog's
     * positive button, so rewardDialog must already exist; both callbacks clear rewardedAdLoading
     * and close the loading spinner.
     */
    public void loadRewardedAd() {
        if (rewardedAd != null) {
            return;
        }
        rewardedAdLoading = true;
        RewardedAd.load(this, "YOUR_REWARDED_AD_UNIT_ID",
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        rewardedAdLoading = false;
                        rewardDialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);

                        if (adLoadingDialog.isShowing()) {
                            adLoadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        rewardedAd = null;
                        rewardedAdLoading = false;

                        if (adLoadingDialog.isShowing()) {
                            adLoadingDialog.dismiss();
                        }
                    }
                });
    }


    /**
     * Reads the file behind fileUri into watchfaceData and returns the 19-byte header written
     * after the cmdStart reply: cmdRequestLength, 8, length (4 bytes little-endian), CRC-32 (4),
     * mtuSize (2), 0, 0, 1, and the length again. A 300000-byte file gives length bytes E0 93 04
     * 00. Returns null when reading fails.
     */
    protected byte[] buildWatchfaceData(c.h.a.d_2 device) {
        byte[] headerData;
        Uri uri = fileUri;
        UriFile uriFile;
        try {
            uriFile = UriFile.from(uri, WatchFaceActivity.this);
        } catch (IOException e) {
            e.printStackTrace();
            uriFile = null;
        }

        try {
            try (InputStream bis = new BufferedInputStream(uriFile.openStream())) {
                // watchfaceData set here is the same array sendFileChunks slices in every round.
                watchfaceData = StreamUtils.readBytes(bis, 2097152L);
                bis.close();

                int dataLength = watchfaceData.length;
                byte[] dataLengthBytes = intToBytes(dataLength);
                int crc32 = crc32(watchfaceData);
                // mtuSize must already hold the value from the cmdStart reply; left at -1 it would
                // pack as FF FF.
                byte[] mtuBytes = shortToBytes(mtuSize);
                byte[] crc32Bytes = intToBytes(crc32);
                checksum = crc16(watchfaceData);

                headerData = new byte[]{cmdRequestLength, 8, dataLengthBytes[0], dataLengthBytes[1], dataLengthBytes[2], dataLengthBytes[3], crc32Bytes[0], crc32Bytes[1], crc32Bytes[2], crc32Bytes[3], mtuBytes[0], mtuBytes[1], 0, 0, 1, dataLengthBytes[0], dataLengthBytes[1], dataLengthBytes[2], dataLengthBytes[3]};

                // Files starting with headerBytes also get a 10-byte packet on dataCharacteristic
                // before the header goes out: 0x39, 0, the length bytes, then file bytes 18 to 21,
                // so such files must be at least 22 bytes long.
                if (ByteUtils.startsWith(watchfaceData, headerBytes)) {
                    byte[] buffer2 = new byte[10];
                    buffer2[0] = 0x39;
                    buffer2[1] = 0;
                    buffer2[2] = dataLengthBytes[0];
                    buffer2[3] = dataLengthBytes[1];
                    buffer2[4] = dataLengthBytes[2];
                    buffer2[5] = dataLengthBytes[3];
                    buffer2[6] = watchfaceData[18];
                    buffer2[7] = watchfaceData[19];
                    buffer2[8] = watchfaceData[20];
                    buffer2[9] = watchfaceData[21];
                    device.S0(dataCharacteristic, buffer2, p.WITHOUT_RESPONSE);
                }

            }
            return headerData;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Low byte first: 244 gives {0xF4, 0x00}; bits above 16 are dropped.
     */
    public static byte[] shortToBytes(int value) {
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
    }

    /**
     * Little-endian: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF), (byte) ((value >> 16) & 0xFF), (byte) ((value >> 24) & 0xFF)};
    }

    int checksum;

    /**
     * Manager-level callback passed to bleManager in initBleManager: it rebuilds the list when the
     * adapter turns on, collects reported devices into scannedDevices, looks up characteristics
     * for a device in b, and ends the session with an error in d and on a failing status in e.
     */
    private final c.h.a.c_2 bleCallback = new c.h.a.c_2() {

        @Override
        public void h(c.h.a.m_2 status) {
        }

        @Override
        public void a(int state) {
            // Only STATE_ON reacts: bleManager.Q is called and the connected-device list rebuilt.
            if (state == BluetoothAdapter.STATE_ON) {
                bleManager.Q();
                scanConnectedDevices();
            }
        }

        @Override
        public void g(c.h.a.d_2 device, ScanResult scanResult) {
            // Devices already present by equals are ignored; each new one refreshes the list
            // dialog when it exists, closing both spinners first.
            if (!scannedDevices.contains(device)) {
                scannedDevices.add(device);
                bluetoothDevice = scanResult.getDevice();

                if (scanDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (installDialog != null && installDialog.isShowing()) {
                        installDialog.dismiss();
                    }

                    scanDialog.show();
                    View view = scanDialog.getView();
                    showDeviceDialog(view);
                }
            }
        }

        @Override
        public void b(c.h.a.d_2 bluetoothDevice) {
            // Characteristic lookups by service and characteristic UUID; writeCharacteristic and
            // notifyCharacteristic are looked up with the same UUID pair.
            bluetoothDevice.I0(517);
            writeCharacteristic = bluetoothDevice.m0(mainServiceUuid, notifyCharacteristicUuid);
            notifyCharacteristic = bluetoothDevice.m0(mainServiceUuid, notifyCharacteristicUuid);
            chunkCharacteristic = bluetoothDevice.m0(mainServiceUuid, writeCharacteristicUuid);
            dataCharacteristic = bluetoothDevice.m0(fee0ServiceUuid, indicateCharacteristicUuid);
            // M0 is called only when the notify characteristic was found.
            if (notifyCharacteristic != null) {
                bluetoothDevice.M0(notifyCharacteristic, true);
            }

            // G0 receives the pair whose reply connectToDevice reads as the battery value, the
            // step that starts the transfer.
            bluetoothDevice.G0(secondaryServiceUuid, commandCharacteristicUuid);
        }

        @Override
        public void d(c.h.a.d_2 bluetoothDevice, c.h.a.i_2 status) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (installDialog != null && installDialog.isShowing()) {
                installDialog.dismiss();
            }
            // The message picks its name from isMiFitInstalled, set during the download.
            showError(String.format(getResources().getString(R.string.non_connesso), (isMiFitInstalled ? "MiFit" : "Zepp/Amazfit")));
        }

        @Override
        public void e(c.h.a.d_2 bluetoothDevice, c.h.a.i_2 status) {
            // Only statuses other than SUCCESS end the session.
            if (status != c.h.a.i_2.SUCCESS) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (installDialog != null && installDialog.isShowing()) {
                    installDialog.dismiss();
                }
                showError(String.format(getResources().getString(R.string.non_connesso), (isMiFitInstalled ? "MiFit" : "Zepp/Amazfit")));
            }
        }
    };


    private Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (scannedDevices.size() == 0) {
                bleManager.S();

                if (scanDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (installDialog != null && installDialog.isShowing()) {
                        installDialog.dismiss();
                    }
                    scanDialog.show();
                    View view = scanDialog.getView();
                    showDeviceDialog(view);
                }
            }
        }
    };

    private void scanConnectedDevices() {
        scannedDevices.clear();
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        List<BluetoothDevice> btDevices = manager.getConnectedDevices(BluetoothGatt.GATT);
        for (BluetoothDevice device : btDevices) {
            if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                String tempName = device.getName();
                if (tempName == null) {
                    continue;
                }
                tempName = tempName.trim();
                tempName = tempName.replaceAll("\\P{Print}", "");

                if (tempName.equalsIgnoreCase(deviceNameFilter)) {
                    c.h.a.d_2 tempDevice = bleManager.D(device.getAddress());
                    scannedDevices.add(tempDevice);
                }
            }
        }
    }

}
