/*
 * Holds one comment of a watch face's thread: its id, the id it answers, its text, and the date
 * shown as its header. A mutable selected flag lets the reply and send listeners mark which
 * comment the next sent comment answers.
 */
package zenrivan.mb6;

public class Comment {

    private final int id;
    private final String watchfaceId;
    private final String text;
    private final String date;
    /**
     * Id of the comment this one answers. The send listener passes "0" as the parent when nothing
     * is selected.
     */
    private final int parentId;
    /** Chosen by the reply button: the next comment sent answers this one. */
    private boolean selected;

    public Comment(int id, String watchfaceId, String text, String date, int parentId, boolean selected) {
        this.id = id;
        this.watchfaceId = watchfaceId;
        this.text = text;
        this.date = date;
        this.parentId = parentId;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    /** The line shown in bold above the text: when the comment was written. */
    public String getHeader() {
        return date;
    }

    public int getParentId() {
        return parentId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
