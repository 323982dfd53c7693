/*
 * Holds one catalogue entry read from a JSON object and writes it back with the same keys, so a
 * catalogue saved through toJson loads again through the constructor. Descriptive fields and
 * colours are fixed. Downloads, votes, rating sum and average have setters so the counts can
 * change and be saved.
 */
package zenrivan.mb6;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchFace {

    private final String id;
    private final String name;
    private final String author;
    private final String country;
    private final String features;
    private final String tags;
    private final String path;
    private final String primaryColor;
    private final String secondaryColor;
    private final String textColor;
    private int downloads;
    private int votes;
    private int ratingSum;
    /**
     * Stored as its own integer. Nothing here recomputes it from ratingSum and votes, so whoever
     * changes one must set the others.
     */
    private int ratingAverage;

    /**
     * getString fields are required: a missing id, name, country, path or colour throws
     * JSONException. When absent, author, features and tags become "" and the four counts become
     * 0.
     */
    public WatchFace(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.getString("name");
        author = json.optString("author");
        country = json.getString("country");
        features = json.optString("features");
        tags = json.optString("tags");
        path = json.getString("path");
        primaryColor = json.getString("primaryColor");
        secondaryColor = json.getString("secondaryColor");
        textColor = json.getString("textColor");
        downloads = json.optInt("downloads");
        votes = json.optInt("votes");
        ratingSum = json.optInt("ratingSum");
        ratingAverage = json.optInt("ratingAverage");
    }

    /**
     * Every field is written, the optional ones too, so a later load sees "" and 0 rather than
     * absent keys.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("id", id)
                .put("name", name)
                .put("author", author)
                .put("country", country)
                .put("features", features)
                .put("tags", tags)
                .put("path", path)
                .put("primaryColor", primaryColor)
                .put("secondaryColor", secondaryColor)
                .put("textColor", textColor)
                .put("downloads", downloads)
                .put("votes", votes)
                .put("ratingSum", ratingSum)
                .put("ratingAverage", ratingAverage);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getCountry() {
        return country;
    }

    public String getFeatures() {
        return features;
    }

    public String getTags() {
        return tags;
    }

    public String getPath() {
        return path;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public int getRatingSum() {
        return ratingSum;
    }

    public void setRatingSum(int ratingSum) {
        this.ratingSum = ratingSum;
    }

    public int getRatingAverage() {
        return ratingAverage;
    }

    public void setRatingAverage(int ratingAverage) {
        this.ratingAverage = ratingAverage;
    }
}
