/*
 * Plain value holder for one bonus activation: bonus id, activation time, a transaction number
 * string, display texts and an int bonus amount. Unlike its neighbouring beans it has no ORMLite
 * annotations, and it is filled through setters.
 */
package com.allator.beans;

import java.util.Date;

public class BonusTransaction {
    private int bonusId;
    /**
     * The getter hands back this same Date instance, so a caller that mutates it changes this
     * transaction.
     */
    private Date activatedTime;
    private String trNum;
    private String title;
    private String placeTitle;
    private String image;
    private int bonus;

    public int getBonusId() {
        return bonusId;
    }

    public void setBonusId(int bonusId) {
        this.bonusId = bonusId;
    }

    public Date getActivatedTime() {
        return activatedTime;
    }

    public void setActivatedTime(Date activatedTime) {
        this.activatedTime = activatedTime;
    }

    public String getTrNum() {
        return trNum;
    }

    public void setTrNum(String trNum) {
        this.trNum = trNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlaceTitle() {
        return placeTitle;
    }

    public void setPlaceTitle(String placeTitle) {
        this.placeTitle = placeTitle;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }
}
