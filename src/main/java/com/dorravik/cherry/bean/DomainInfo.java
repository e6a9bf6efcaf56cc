/*
 * Host entry of domain, port and resolved ip; toString gives domain:port, e.g. "example.com:80".
 */
package com.dorravik.cherry.bean;

import java.io.Serializable;

public class DomainInfo implements Serializable {
    public String domain = "";
    public String port = "80";
    public String ip = "";

    @Override
    public String toString() {
        return domain + ":" + port;
    }
}
