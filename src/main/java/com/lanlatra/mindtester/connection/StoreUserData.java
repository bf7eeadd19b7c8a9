/*
 * Keeps one ProfileObject as a Gson JSON string under a single key in private shared preferences,
 * so the saved user survives app restarts. Saving, reading and removing all act on that same key.
 */
package com.lanlatra.mindtester.connection;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lanlatra.mindtester.object.ProfileObject;

public class StoreUserData {
	private static final String PREFS_NAME = "CurrentUserApp";
	private static final String USER = "User";
	

	public StoreUserData() {
		super();
	}


	public void saveUser(Context context, ProfileObject user) 
	{
		SharedPreferences settings;
		SharedPreferences.Editor editor;

		settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Removing first is not needed for correctness, since putString below would overwrite the
		// key anyway.
		if(settings.contains(USER))
		{
			removeUser(context);
		}
			editor = settings.edit();
			Gson gson = new Gson();
			String jsonUser = gson.toJson(user);
			editor.putString(USER, jsonUser);
			editor.apply();
		
	}

	public void removeUser(Context context)
	{
		SharedPreferences settings;
		SharedPreferences.Editor editor;

		settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);

		editor = settings.edit();
        editor.remove(USER);
		editor.apply();
	}
	
	/**
	 * Returns a fresh ProfileObject rather than null when nothing has been saved. When something
	 * has, Gson rebuilds the object from the stored JSON.
	 */
	public ProfileObject getUsers(Context context) 
	{
		SharedPreferences settings;
		ProfileObject user = new ProfileObject();

		settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (settings.contains(USER)) {
			
			String jsonUser = settings.getString(USER, null);
			Gson gson = new Gson();
			user = gson.fromJson(jsonUser,
					ProfileObject.class);
		}

		return user;
	}
	
}
