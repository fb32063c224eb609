/*
 * Resolves a video id on a hosting page into playable stream URLs. getAllMyVideosJson posts a
 * download form for the id, cuts the player configuration object out of the returned page and
 * parses it with Gson. parseUrl and parseUrlMultiple then read the first playlist entry. Every
 * failure is caught and printed, so callers get an empty string or an empty map instead of an
 * exception.
 */
package com.talleza.lib.videoproviders;

import com.google.gson.Gson;
import com.talleza.lib.util.Network;
import com.talleza.lib.util.Utilities;
import com.talleza.lib.videoproviders.json.AllMyVideosJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Vidspot {

    /**
     * Returns null when the request, the text cut or the parse fails. The JSON is the text between
     * the first "jwConfig(" and the following "));" with newlines dropped.
     */
    private static AllMyVideosJson getAllMyVideosJson(String video_id) {
        AllMyVideosJson mAllMyVideosJson = null;
        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("id", video_id + ""));
            nameValuePairs.add(new BasicNameValuePair("op", "download1"));
            nameValuePairs.add(new BasicNameValuePair("method_free", "1"));

            String response = Network.Post("http://vidspot.net/" + video_id, nameValuePairs, "", "", true);
            String json = response.split("jwConfig\\(")[1].split("\\)\\);")[0].replace("\n", "").trim();

            Utilities.log("Vidspot json " + json);

            Gson mGson = new Gson();
            mAllMyVideosJson = mGson.fromJson(json, AllMyVideosJson.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mAllMyVideosJson;
    }

    public static String parseUrl(String video_id) {
        String final_url = "";

        try {
            AllMyVideosJson mAllMyVideosJson = getAllMyVideosJson(video_id);
            // Takes the last source of the first playlist entry. A null result or an empty list
            // lands in the catch and leaves the empty string.
            final_url = mAllMyVideosJson.playlist.get(0).sources.get(mAllMyVideosJson.playlist.get(0).sources.size() - 1).file + "&direct=false";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return final_url;
    }

    public static HashMap<String, String> parseUrlMultiple(String video_id) {
        HashMap<String, String> videos = new HashMap<String, String>();
        try {

            AllMyVideosJson mAllMyVideosJson = getAllMyVideosJson(video_id);

            for (AllMyVideosJson.Sources source : mAllMyVideosJson.playlist.get(0).sources) {
                // Sources sharing a label overwrite each other, so the later one wins.
                videos.put(source.label, source.file + "&direct=false");
                Utilities.log("Vidspot label " + source.label + " file " + source.file);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return videos;
    }

}
