/*
 * Read-only template entry with a name and a url; there are no setters, so both stay null unless
 * filled reflectively.
 */
package com.fenvidor.word.entitys;

public class TemplateFileModel {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
