/*
 * Robolectric tests of the watch-face detail page, opened from the catalogue with the Bluetooth
 * device type. They cover the fields shown for entries 0 and 1, rating, tag suggestions, comments,
 * sharing, back navigation, and the page's static checksum, byte and size helpers. No server
 * answers, so each network action must end in the errore_connessione toast. Each test then checks
 * the local state: votes, the saved watchfaces.json and any text entered. openFirst waits for the
 * page's loading dialog to close before a test touches the page.
 */
package zenrivan.mb6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.gujun.android.taggroup.TagGroup;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import zenrivan.mb6.watchfaces.R;

@RunWith(RobolectricTestRunner.class)
public class WatchFacePageTest {

    private static WatchFaceActivity openFirst() {
        WatchFaceActivity page = AppFlow.open(AppFlow.startMain(R.id.tipo_bluetooth), 0);
        AppFlow.waitFor(() -> !AppFlow.loadingDialogOpen());
        return page;
    }

    /**
     * Reads a view's text as a String; an id that is not a TextView fails the cast.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void tapInTheCatalogueOpensThePage() {
        WatchFaceActivity page = openFirst();
        View root = page.getWindow().getDecorView();

        // Entry 0 must be Tricolore by Marco. The flag is checked by the drawable resource id
        // Robolectric recorded, not by its pixels.
        assertEquals("Tricolore", text(root, R.id.nomeWFDettaglio));
        assertEquals("Marco", text(root, R.id.autore_text));
        assertEquals(R.drawable.flag_it, shadowOf(((ImageView) page.findViewById(R.id.immagineBandieraDettaglio)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, page.findViewById(R.id.carat_1).getVisibility());
        // For this entry only carat_1 is shown, and its text is the digitale string after one
        // leading space.
        assertEquals(" " + page.getString(R.string.digitale), text(root, R.id.carat_1));
        assertEquals(View.GONE, page.findViewById(R.id.carat_2).getVisibility());
        // The confirmed tags must come in this order: classic, red, sport.
        assertArrayEquals(new String[]{"classic", "red", "sport"}, ((TagGroup) page.findViewById(R.id.tag_ricerca_confermati)).getTags());
        assertFalse(AppFlow.loadingDialogOpen());
        // the comment loading fails (the server's address is hidden): no row
        assertEquals(0, ((LinearLayout) page.findViewById(R.id.commenti_layout_editor)).getChildCount());
        // the preview's spinner hides once Glide is done (here: no file server, so it fails)
        AppFlow.waitFor(() -> page.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    @Test
    public void authorlessWatchFaceShowsDashes() {
        WatchFaceActivity page = AppFlow.open(AppFlow.startMain(R.id.tipo_bluetooth), 1);
        // Entry 1 has no author, which the page shows as eight dashes.
        assertEquals("--------", text(page.getWindow().getDecorView(), R.id.autore_text));
        assertEquals(R.drawable.flag_jp, shadowOf(((ImageView) page.findViewById(R.id.immagineBandieraDettaglio)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void ratingUpdatesTheCatalogueAndReportsTheFailedRequest() throws Exception {
        MainActivity main = AppFlow.startMain(R.id.tipo_bluetooth);
        WatchFaceActivity page = AppFlow.open(main, 0);
        AppFlow.waitFor(() -> !AppFlow.loadingDialogOpen());
        WatchFace entry = MainActivity.watchFaces.get(0);
        MaterialRatingBar ratingBar = page.findViewById(R.id.rating_bar_detail);

        // A rating of 0 must not add a vote: after idling, the entry still has 3 votes and no
        // loading dialog is open.
        ratingBar.setRating(0);
        page.findViewById(R.id.btn_rating).performClick();
        AppFlow.idle();
        assertFalse(AppFlow.loadingDialogOpen());
        assertEquals(3, entry.getVotes());

        ratingBar.setRating(5);
        page.findViewById(R.id.btn_rating).performClick();
        // A five-star vote is counted at once. Votes go from 3 to 4 and the sum reaches 17, so the
        // average, 17 / 4, comes out as the whole number 4.
        assertEquals(4, entry.getVotes());
        assertEquals(17, entry.getRatingSum());
        assertEquals(4, entry.getRatingAverage());
        // The new vote is already written to watchfaces.json in the files directory, before the
        // server answers.
        String saved = FileUtils.readFileToString(new File(main.getFilesDir(), "watchfaces.json"), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("\"votes\":4"));

        // The server request then fails with the errore_connessione toast, and the rating stored
        // under 1001 stays "0".
        AppFlow.waitFor(() -> page.getString(R.string.errore_connessione).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", new PreferencesHelper().getRating(page, "1001"));

        // The catalogue row for position 0 shows the new vote count in brackets.
        assertTrue(text(AppFlow.row(main, 0), R.id.autore_watchface).contains("(4)"));
    }

    @Test
    public void suggestedTagsAreSentAndTheFailureIsReported() {
        WatchFaceActivity page = openFirst();
        TagGroup editor = page.findViewById(R.id.tag_ricerca_editor);
        editor.setTags("retro", "night");

        page.findViewById(R.id.btn_invia_tag).performClick();

        AppFlow.waitFor(() -> page.getString(R.string.errore_connessione).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed send, the editor still holds both suggested tags, in order.
        assertArrayEquals(new String[]{"retro", "night"}, editor.getTags());
    }

    @Test
    public void newCommentIsSentAndTheFailureIsReported() {
        WatchFaceActivity page = openFirst();
        // The test reads the page's commentInput field directly instead of looking the view up by
        // id.
        EditText input = page.commentInput;
        input.setText("Bellissimo");

        page.findViewById(R.id.btn_invia_commento).performClick();

        AppFlow.waitFor(() -> page.getString(R.string.errore_connessione).equals(ShadowToast.getTextOfLatestToast()));
        // The failed send leaves the typed text in place and closes the loading dialog.
        assertEquals("Bellissimo", input.getText().toString());
        assertFalse(AppFlow.loadingDialogOpen());
    }

    @Test
    public void shareSendsTheLinkAndBackClosesThePage() {
        WatchFaceActivity page = openFirst();

        page.findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser wrapping an ACTION_SEND intent, whose text must end
        // with a slash and the entry's name.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Mi Band 6 WatchFaces", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/Tricolore"));

        assertFalse(page.isFinishing());
        // Choosing the action bar's home item finishes the page.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }

    @Test
    public void checksumsAndByteRules() {
        byte[] digits = "123456789".getBytes(StandardCharsets.US_ASCII);
        // These are the well-known check values over ASCII "123456789": 0x29B1 for
        // CRC-16/CCITT-FALSE and 0xCBF43926 for standard CRC-32. Matching them fixes the
        // polynomial, initial value and bit order of each helper.
        assertEquals(0x29B1, WatchFaceActivity.crc16(digits));
        assertEquals(0xCBF43926, WatchFaceActivity.crc32(digits));
        // hexToBytes takes two hex digits per byte in either case. intToBytes and shortToBytes
        // write the low byte first, so 0x12345678 becomes 78 56 34 12.
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff, 0x10}, WatchFaceActivity.hexToBytes("0aFF10"));
        assertArrayEquals(new byte[]{0x78, 0x56, 0x34, 0x12}, WatchFaceActivity.intToBytes(0x12345678));
        assertArrayEquals(new byte[]{0x34, 0x12}, WatchFaceActivity.shortToBytes(0x1234));
        // Zero gives a bare "0" with no unit. Values below 1024 are shown in B, and larger ones
        // are divided by 1024 per unit with a zero fraction dropped. For example, 1536 gives 1.5
        // KB and 2097152, which is 2 × 1024 × 1024, gives 2 MB.
        assertEquals("0", WatchFaceActivity.formatFileSize(0));
        assertEquals("512 B", WatchFaceActivity.formatFileSize(512));
        assertEquals("1 KB", WatchFaceActivity.formatFileSize(1024));
        assertEquals("1.5 KB", WatchFaceActivity.formatFileSize(1536));
        assertEquals("2 MB", WatchFaceActivity.formatFileSize(2097152));
    }
}
