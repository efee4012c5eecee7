/*
 * Stand-in for the Fetch2 download library's Request, which no registry here serves: one transfer
 * of a URL to a file. Written for this project from its callers.
 */
package com.tonyodev.fetch2;

public class Request {
    private static int lastId;

    private final int id;
    private final String url;
    private final String file;

    public Request(String url, String file) {
        synchronized (Request.class) {
            id = ++lastId;
        }
        this.url = url;
        this.file = file;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }
}
