package com.landeto.tray.receivers;

import com.google.gson.reflect.TypeToken;
import com.landeto.common.modelobjects.PostureProfileObject;

import java.util.ArrayList;

/**
 * Gson type token for a list of posture profiles.
 */
class PostureProfileListToken extends TypeToken<ArrayList<PostureProfileObject>> { }
