/*
 * Holds one knowledge book entry as six strings, with getters and setters, and lets it pass
 * between components through a Parcel. writeToParcel writes id, name, download, downloadurl, image
 * and payPoints in that order, and the Parcel constructor reads them back in the same order. Both
 * must change together, because a Parcel holds no field names and reading in another order would
 * put values in the wrong fields. CREATOR is the entry point Android uses to rebuild instances.
 */
package com.lanlatra.mindtester.object;

import android.os.Parcel;
import android.os.Parcelable;

public class KnowledgeBookObject implements Parcelable {

    private String id;
    private String name;
    private String download;
    private String downloadurl;
    private String image;
    /**
     * All values, including payPoints, are kept as text and never parsed here.
     */
    private String payPoints;

    public KnowledgeBookObject(){

    }

    /**
     * The read order must match writeToParcel exactly. Fields that were null when written come
     * back as null.
     */
    public KnowledgeBookObject(Parcel in){
        this.id = in.readString();
        this.name = in.readString();
        this.download = in.readString();
        this.downloadurl = in.readString();
        this.image = in.readString();
        this.payPoints = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPayPoints() {
        return payPoints;
    }

    public void setPayPoints(String payPoints) {
        this.payPoints = payPoints;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.download);
        dest.writeString(this.downloadurl);
        dest.writeString(this.image);
        dest.writeString(this.payPoints);
    }

    /**
     * Android finds this static field by the name CREATOR when it unparcels the object. newArray
     * returns an array that holds only nulls.
     */
    public static final Parcelable.Creator<KnowledgeBookObject> CREATOR = new Parcelable.Creator<KnowledgeBookObject>() {
        @Override
        public KnowledgeBookObject createFromParcel(Parcel in) {
            return new KnowledgeBookObject(in);
        }

        @Override
        public KnowledgeBookObject[] newArray(int size) {
            return new KnowledgeBookObject[size];
        }
    };
}
