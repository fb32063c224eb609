/*
 * Gson model of the player setup object cut from the 9stream embed page: streamer base, file name,
 * and the list of player modes.
 */
package com.tv.free.canales.model.servers;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class C9StreamJson {
    @SerializedName("streamer")
    public String streamer = "";

    @SerializedName("file")
    public String file = "";

    @SerializedName("modes")
    public List<Modes> modes = new ArrayList<Modes>();

    public static class Modes {
        @SerializedName("type")
        public String type = "";

        @SerializedName("src")
        public String src = "";
    }
}
