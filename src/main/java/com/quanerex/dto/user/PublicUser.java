package com.quanerex.dto.user;

import java.io.Serializable;

/**
 * Public data of a user; the permalink is the address of the user's public page.
 */
public class PublicUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String permalink;

    public String getPermalink() {
        return permalink;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }
}
