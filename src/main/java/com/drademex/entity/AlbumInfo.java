/*
 * Holds album details read from a JSON object: ids, title, description, artist and one picture
 * link. Every field stays null until parseJson fills it.
 */
package com.drademex.entity;

import org.json.JSONException;
import org.json.JSONObject;

//专辑相关信息。 
public class AlbumInfo{
	//专辑ID
	private String albumList_id;
	//专辑标题
	private String albunList_title;
	//专辑介绍
	private String album_info;
	
	//歌手名字
	private String artist_name;
	//歌手ID
	private String artist_id;
	
	public AlbumInfo(){
		
	}
	
	/**
	 * Each getString or getJSONArray throws JSONException when its key is missing; a failure
	 * partway through leaves the fields read before it already set.
	 */
	public void parseJson(JSONObject result) throws JSONException {
		albumList_id = result.getString("album_id");
		albunList_title = result.getString("album_title");
		album_info=result.getString("album_info");
		artist_id = result.getString("artist_id");
		artist_name = result.getString("artist_name");
		// The link comes from the fourth element (index 3) of the album_pic array, so an array
		// with fewer than four entries throws.
		pi_link = result.getJSONArray("album_pic").getJSONObject(3)
				.getString("pi_link");
	}
	
	
	
	//专辑图片链接
	private String pi_link;
	public String getAlbumList_id() {
		return albumList_id;
	}


	public String getAlbunList_title() {
		return albunList_title;
	}

	public String getArtist_name() {
		return artist_name;
	}

	public String getArtist_id() {
		return artist_id;
	}
	public String getPi_link() {
		return pi_link;
	}
	public String getAlbum_info() {
		return album_info;
	}

	

	
}
