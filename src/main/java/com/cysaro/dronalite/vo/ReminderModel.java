/*
 * Holds one reminder's id, title, description, time, repetition and payload as Strings, plus a
 * long notificationType. Values can be set through the constructor, through public field access or
 * through setters.
 */
package com.cysaro.dronalite.vo;

public class ReminderModel {

    public String id;
    public String title;
    public String description;
    /**
     * These are Strings that this class never parses, so their format is whatever the caller
     * stores.
     */
    public String time;
    public String repetition;
    public String payload;
    /**
     * A long with no range check. This class attaches no meaning to its values.
     */
    public long notificationType;

    /**
     * Six String parameters come before the long, so swapped String arguments still compile.
     * Callers must keep this exact order.
     */
    public ReminderModel(String id, String title, String description, String time, String repetition, String payload, long notificationType) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.time = time;
        this.repetition = repetition;
        this.payload = payload;
        this.notificationType = notificationType;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public long getNotificationType() {
        return notificationType;
    }

    public String getPayload() {
        return payload;
    }

    public String getRepetition() {
        return repetition;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNotificationType(long notificationType) {
        this.notificationType = notificationType;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setRepetition(String repetition) {
        this.repetition = repetition;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
