/*
 * Gson type token carrying the generic element type for deserializing posture profile lists.
 */
package com.landeto.tray.receivers;

import com.google.gson.reflect.TypeToken;
import com.landeto.common.modelobjects.PostureProfileTunnelObject;

import java.util.List;

class PostureProfileListType extends TypeToken<List<PostureProfileTunnelObject>> {
}
