package me.welretor.model;

import java.util.List;

/**
 * A session of the event's agenda, with its files and links.
 */
public class Item {

    private String id;
    private String title;
    private String subtitle;
    private String description;
    private List<ItemFile> files;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public List<ItemFile> getFiles() {
        return files;
    }
}
