/*
 * Marks the comment at its row position as the only selected one. It also puts a reply hint with
 * that comment's text into the new-comment field, which CommentSendClickListener reads when
 * sending.
 */
package zenrivan.mb6;

import android.view.View;

import zenrivan.mb6.watchfaces.R;

/** The reply button of a comment row: the next comment sent answers that comment. */
public class ReplyClickListener implements View.OnClickListener {

    private final WatchFaceActivity activity;
    private final String text;
    private final int position;

    public ReplyClickListener(WatchFaceActivity activity, String text, int position) {
        this.activity = activity;
        this.text = text;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < WatchFaceActivity.comments.size(); i++) {
            // Every other comment is unselected, so at most one parent is chosen. The position
            // must index WatchFaceActivity.comments.
            WatchFaceActivity.comments.get(i).setSelected(i == position);
        }
        activity.commentInput.setHint(activity.getString(R.string.risposta_a, text));
        // Moves focus to the field so the reply can be typed straight away.
        activity.commentInput.requestFocus();
    }
}
