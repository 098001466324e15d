/*
 * Serializable record mirroring one row of the News table.
 */
package com.ixlenia.app.session;

import java.io.Serializable;

public class News implements Serializable{

    public int nid;
    public String title;
    public String page;
    public int lang;
    public String datetime;


}
