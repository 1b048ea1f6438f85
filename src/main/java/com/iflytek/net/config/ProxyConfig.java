/*
 * Holds network proxy settings: an HTTP host and username/password credentials exposed through
 * getters, plus a name, an enabled flag and a configuration; the host and credentials start as
 * null.
 */
package com.iflytek.net.config;

import android.content.res.Configuration;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;

/**
 * 网络代理设置
 */
public class ProxyConfig {

    private Configuration config = new Configuration();

    private String proxyName = null;

    private HttpHost host = null;

    private UsernamePasswordCredentials credentials = null;

    private boolean enabled = false;

    public HttpHost getHost() {
        return this.host;
    }

    public UsernamePasswordCredentials getCredentials(){
        return this.credentials;
    }

}
