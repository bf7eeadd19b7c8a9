/*
 * Holds a category's name in English, Hindi and Gujarati as separate fields, so the caller picks
 * the name for the current language. tblName is the server table that holds the category's
 * questions. id and download have setters but no getters.
 */
package com.lanlatra.mindtester.object;

/**
 * One quiz category with its name in each language and the server table that holds its questions.
 */
public class QuizCategoryObject {

    private String id;
    private String en_name;
    private String hi_name;
    private String gu_name;
    private String tblName;
    private String download;
    /**
     * The image path has no host prefix added in this class.
     */
    private String image;

    public void setId(String id) {
        this.id = id;
    }

    public String getEn_name() {
        return en_name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public String getHi_name() {
        return hi_name;
    }

    public void setHi_name(String hi_name) {
        this.hi_name = hi_name;
    }

    public String getGu_name() {
        return gu_name;
    }

    public void setGu_name(String gu_name) {
        this.gu_name = gu_name;
    }

    public String getTblName() {
        return tblName;
    }

    public void setTblName(String tblName) {
        this.tblName = tblName;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
