package com.elnoria.highperformancefriendscircle.beans;

import java.io.Serializable;

/**
 * The place of a moment, read from its "location" JSON {"lat","lng","title","address"}.
 */
public class LocationBean implements Serializable {
    public double lat;
    public double lng;
    public String title;
    public String address;
}
