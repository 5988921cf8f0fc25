/*
 * Plain record of one banner with an id, name, link and image URL; id and name have setters only,
 * while link and image_url can also be read.
 */
package com.mibevia.zeninfosysbroadcast.pojo;

public class BannerPojo {

    private long id;
    private String name;
    private String link;
    private String image_url;

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
