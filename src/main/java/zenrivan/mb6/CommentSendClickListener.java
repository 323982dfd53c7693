/*
 * Sends the typed comment through WatchFaceActivity's CommentSendTask. It passes the watch face id
 * and, as parent, the id of the selected comment, or "0" for a top-level comment.
 */
package zenrivan.mb6;

import android.view.View;

import zenrivan.mb6.watchfaces.R;

/** The send button of the new comment: binds the comment field and sends it, as an answer when a reply was chosen. */
public class CommentSendClickListener implements View.OnClickListener {

    private final WatchFaceActivity activity;

    public CommentSendClickListener(WatchFaceActivity activity) {
        this.activity = activity;
        // The constructor stores the field on the activity, so this listener must be built before
        // onClick or anything else reads activity.commentInput.
        activity.commentInput = activity.findViewById(R.id.testo_nuovo_commento);
    }

    @Override
    public void onClick(View v) {
        // Blank or whitespace-only input sends nothing and leaves any chosen reply selected.
        if (activity.commentInput.getText().toString().trim().isEmpty()) {
            return;
        }
        String parentId = "0";
        for (Comment comment : WatchFaceActivity.comments) {
            if (comment.isSelected()) {
                parentId = Integer.toString(comment.getId());
                // Clearing the flag makes a reply choice apply once. The next send is top-level
                // unless another reply is chosen.
                comment.setSelected(false);
            }
        }
        // Puts back the plain hint that ReplyClickListener replaced with the reply hint.
        activity.commentInput.setHint(R.string.scrivi_commento);
        activity.new CommentSendTask(activity).execute(activity.watchfaceId, parentId);
    }
}
