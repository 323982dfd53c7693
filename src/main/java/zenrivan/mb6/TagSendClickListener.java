/*
 * Takes the watch face id from the last segment of the URL and starts TagSendTask with it, unless
 * no tag was entered.
 */
package zenrivan.mb6;

import android.view.View;

/** The send button of the tag editor: suggests the typed tags for the watch face. */
public class TagSendClickListener implements View.OnClickListener {

    private final WatchFaceActivity activity;
    private final String fullUrl;

    public TagSendClickListener(WatchFaceActivity activity, String fullUrl) {
        this.activity = activity;
        this.fullUrl = fullUrl;
    }

    @Override
    public void onClick(View v) {
        if (activity.tagGroup.getTags().length == 0) {
            return;
        }
        // Keeps what follows the last slash, minus the last four characters. For example,
        // ".../1001.bin" gives "1001", so the URL must end in a four-character extension such as
        // ".bin".
        String idWf = fullUrl.substring(fullUrl.lastIndexOf("/") + 1, fullUrl.length() - 4);
        activity.new TagSendTask(activity).execute(idWf);
    }
}
