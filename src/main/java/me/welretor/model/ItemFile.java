package me.welretor.model;

/**
 * A file or link of an item; either the name or the URL may be missing.
 */
public class ItemFile {

    private String id;
    private String name;
    private String url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
