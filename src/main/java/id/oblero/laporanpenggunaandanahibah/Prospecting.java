/*
 * Holds one row of the paged lists: an id, an image URL, a title, a date string, a description, an
 * optional Bitmap and a warna string, kept in public fields with matching getters and setters.
 */
package id.oblero.laporanpenggunaandanahibah;

import android.graphics.Bitmap;

public class Prospecting {
    public String id;
    public String imageURL;
    public String title;
    public String cDate;
    public String description;
    public Bitmap bitmap;
    public String warna;
    /**
     * Leaves every field null.
     */
    public Prospecting() {
    }

    /**
     * The list screens fill one of these from each JSON row, passing bitmap as null.
     */
    public Prospecting(String id, String imageURL, String title, String cDate, String description, Bitmap bitmap, String warna) {
        super();
        this.id = id;
        this.imageURL = imageURL;
        this.title = title;
        this.cDate = cDate;
        this.description = description;
        this.bitmap = bitmap;
        this.warna = warna;
    }

    public void setid(String id) {
        this.id = id;
    }
    public void setimageURL(String imageURL) {
        this.imageURL = imageURL;
    }
    public void settitle(String title) {
        this.title = title;
    }
    public void setcDate(String cDate) {
        this.cDate = cDate;
    }
    public void setdescription(String description) {
        this.description = description;
    }
    public void setbitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    public void setwarna(String warna) {
        this.warna = warna;
    }

    public String getid() {
        return id;
    }
    public String getimageURL() {
        return imageURL;
    }
    public String gettitle() {
        return title;
    }
    public String getcDate() {
        return cDate;
    }
    public String getdescription() {
        return description;
    }
    public Bitmap  getbitmap() {
        return bitmap;
    }
    public String getwarna() {
        return warna;
    }

    /**
     * Returns an empty string for every instance, so any text built from toString carries none of
     * the row's values.
     */
    @Override
    public String toString() {
        return "";
    }

}
